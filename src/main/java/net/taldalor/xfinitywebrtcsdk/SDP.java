/*
 * Static helpers that rewrite SDP text line by line. Most split the description on CRLF and find a
 * media section with findLineInRange, where a line matches if it starts with a prefix and,
 * optionally, contains a media name in any case. They then insert or replace lines and rejoin with
 * join, which ends every line, the last included, with CRLF. preferISAC instead rejoins with bare
 * LF. The rewriters return their input unchanged when a line they need is missing.
 */
package net.taldalor.xfinitywebrtcsdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SDP {
	static String TAG = "SDP";

	public void SDP() {
	}


	public static String setSendOnly(String sdp) {
		// Replaces every occurrence of sendrecv anywhere in the text, so all media sections are
		// affected.
		return sdp.replaceAll("sendrecv", "sendonly");
	}

	public static String setAudioPreferBitrate(String sdp, Integer bitrate) {
		return preferBitRate(sdp, bitrate, "audio");
	}

	public static String setVideoPreferBitrate(String sdp, Integer bitrate) {
		return preferBitRate(sdp, bitrate, "video");
	}

	public static String preferISAC(String sdp) {
		String[] lines = sdp.split("\r\n");
		int mLineIndex = -1;
		String isac16kRtpMap = null;
		Pattern isac16kPattern = Pattern.compile("^a=rtpmap:(\\d+) ISAC/16000[\r]?$");
		// The scan stops as soon as both the m=audio line and an ISAC/16000 rtpmap have been
		// found.
		for (int i = 0;
				(i < lines.length) && (mLineIndex == -1 || isac16kRtpMap == null);
				++i)
		{
			if (lines[i].startsWith("m=audio ")) {
				mLineIndex = i;
				continue;
			}
			Matcher isac16kMatcher = isac16kPattern.matcher(lines[i]);
			if (isac16kMatcher.matches())
			{
				isac16kRtpMap = isac16kMatcher.group(1);
			}
		}

		if (mLineIndex == -1)
		{
			log.Debug(TAG, "No m=audio line, so can't prefer iSAC");
			return sdp;
		}
		if (isac16kRtpMap == null)
		{
			log.Debug(TAG, "No ISAC/16000 line, so can't prefer iSAC");
			return sdp;
		}
		// Assumes the m= line has at least three fields; for example, m=audio 9 UDP/TLS/RTP/SAVPF
		// 111 103 with ISAC on 103 becomes m=audio 9 UDP/TLS/RTP/SAVPF 103 111 with a trailing
		// space.
		String[] origMLineParts = lines[mLineIndex].split(" ");
		StringBuilder newMLine = new StringBuilder();
		int origPartIndex = 0;
		// Format is: m=<media> <port> <proto> <fmt> ...                           
		newMLine.append(origMLineParts[origPartIndex++]).append(" ");
		newMLine.append(origMLineParts[origPartIndex++]).append(" "); 
		newMLine.append(origMLineParts[origPartIndex++]).append(" ");
		newMLine.append(isac16kRtpMap).append(" "); for (;

				origPartIndex < origMLineParts.length; ++origPartIndex) {
			if (!origMLineParts[origPartIndex].equals(isac16kRtpMap)) {
				newMLine.append(origMLineParts[origPartIndex]).append(" ");
			}
		}
		lines[mLineIndex] = newMLine.toString();
		StringBuilder newSdpDescription = new StringBuilder();
		for (String line : lines) {
			newSdpDescription.append(line).append("\n");
		}
		return newSdpDescription.toString();
	}


	public static String getMediaTypeDirection(String sdpDescription, String mediaType) {
		ArrayList<String> lines = new ArrayList<String>(Arrays.asList(sdpDescription.split("\r\n")));

		// Find the m= line of the given media type.
		Integer mLineIndex = findLine(lines, "m=", mediaType);
		String dir = null;

		// With no matching m= line, or no direction attribute in its section, the result is
		// inactive.
		if (mLineIndex < 0) {
			dir = "inactive";
		} else {
			// Limit the search to this media section
			Integer nextMLineIndex = findLineInRange(lines, mLineIndex + 1, -1, "m=", null);
			if (nextMLineIndex < 0)
				nextMLineIndex = lines.size();

			// The search starts at mLineIndex + 1, so a match is never at index 0 and > 0 means
			// found; sendrecv takes priority over sendonly, which takes priority over recvonly.
			if (findLineInRange(lines, mLineIndex + 1, nextMLineIndex, "a=sendrecv", null) > 0) {
				dir = "sendrecv";
			} else if (findLineInRange(lines, mLineIndex + 1, nextMLineIndex, "a=sendonly", null) > 0) {
				dir = "sendonly";
			} else if (findLineInRange(lines, mLineIndex + 1, nextMLineIndex, "a=recvonly", null) > 0) {
				dir = "recvonly";
			} else {
				dir = "inactive";
			}
		}
		return dir; 
	}

	private static String preferBitRate(String sdpDescription, Integer bitrateKbps, String mediaTypes) {
		ArrayList<String> lines = new ArrayList<String>(Arrays.asList(sdpDescription.split("\r\n")));

		Integer mLineIndex = findLine(lines, "m=",mediaTypes);

		if(mLineIndex >= 0) {
			// Limit the search to this media section
			Integer nextMLineIndex = findLineInRange(lines, mLineIndex + 1, -1, "m=", null);
			if(nextMLineIndex < 0)
				nextMLineIndex = lines.size();

			// Without a c= line in the section the SDP is returned unchanged; only a b=AS line
			// after c= is replaced, for example c= at 5 and b=AS:30 at 6 become c= at 5 and
			// b=AS:50 at 6 for 50 kbps.
			Integer cLineIndex = findLineInRange(lines, mLineIndex + 1, nextMLineIndex, "c=", null);
			if(cLineIndex >= 0) {
				Integer bLineIndex = findLineInRange(lines, cLineIndex + 1, nextMLineIndex,"b=AS",null);
				if(bLineIndex >= 0)
					lines.remove(bLineIndex.intValue());

				String newConn = "b=AS:" + bitrateKbps;
				lines.add(cLineIndex + 1, newConn);
				sdpDescription = join(lines);
			}
		}
		return sdpDescription;
	}

	public static String setMinMaxSendBandwidth(String sdpDescription, Integer minBitrateKbps, Integer maxBitrateKbps) {
		ArrayList<String> lines = new ArrayList<String>(Arrays.asList(sdpDescription.split("\r\n")));

		// Find the line starting with "m=video".                                 
		Integer mLineIndex = findLine(lines, "m=", "video");

		if(mLineIndex != -1) {
			// Only an m=video line must exist; the VP8/90000 rtpmap is searched across the whole
			// description, and the new a=fmtp line is added after it even if that payload already
			// has one.
			Integer VP8RtpMap = findLine(lines, "a=rtpmap","VP8/90000");
			if(VP8RtpMap >= 0) {
				//Adding codecparam right after VP8 RtpMap                               
				String codecParam = getCodecPayloadType(lines.get(VP8RtpMap));

				//adding min and max bitrate to codecparam list                          
				String newCodecParamLine = "a=fmtp:"+codecParam+" x-google-min-bitrate="+minBitrateKbps +"; x-google-max-bitrate="+maxBitrateKbps;
				// For example, a=rtpmap:100 VP8/90000 with limits 300 and 2000 adds a=fmtp:100
				// x-google-min-bitrate=300; x-google-max-bitrate=2000.
				lines.add(VP8RtpMap+1, newCodecParamLine);
				sdpDescription = join(lines);
			}
		}
		return sdpDescription;
	}

	private static String join(ArrayList<String> lines) {
		StringBuilder builder = new StringBuilder();
		for(String line : lines) {
			builder.append(line+"\r\n");
		}
		return builder.toString();
	}

	//gives the payload type value of an codec of a=rtpmap:~ line 
	private static String getCodecPayloadType(String mLine) {
		String codecParam;
		// Takes the text between the first colon and the next space, so a=rtpmap:100 VP8/90000
		// gives 100.
		String[] mLineParams = mLine.split(":");
		if(mLineParams.length > 0) {
			mLineParams = mLineParams[1].split(" ");
			if(mLineParams.length >= 0) {
				codecParam = mLineParams[0];
			} else 
				codecParam = "0";
		} else 
			codecParam = "0";


		return codecParam;
	}

	private static int findLine(ArrayList<String> mLines,String findLine, String mediaType ) {
		return findLineInRange(mLines, 0, -1,  findLine,  mediaType);
	}

	private static int findLineInRange(ArrayList<String> mLines, int start, int stop,String findLine, String mediaType) {
		// A stop of -1 means the end of the list, and stop is exclusive; the method returns -1
		// when no line matches.
		Integer end = (stop == -1)? mLines.size() : stop;

		for(int i = start;i< end; ++i) {
			if(mLines.get(i).indexOf(findLine)==0) {
				if(mediaType == null) return i;
				else if (mLines.get(i).toLowerCase().indexOf(mediaType.toLowerCase())!=-1) return i;
			}
		}
		return -1;
	}

}
