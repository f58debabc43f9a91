/*
 * Pairs an upload URL with a file guid. The no-argument constructor starts both as "", while the
 * two-argument constructor and the setters store values as given, including null.
 */
package net.taldalor.xfinityshare.pojo;

public class UploadFileMetaPojo {
	
	private String uploadURL;
	private String fileGuid;
	
	public UploadFileMetaPojo() {
		this.uploadURL = "";
		this.fileGuid = "";
	}
	
	public UploadFileMetaPojo(String uploadURL, String fileGuid) {
		this.uploadURL = uploadURL;
		this.fileGuid = fileGuid;
	}
	
	public String getUploadURL() {
		return uploadURL;
	}

	public void setUploadURL(String uploadURL) {
		this.uploadURL = uploadURL;
	}

	public String getFileGuid() {
		return fileGuid;
	}

	public void setFileGuid(String fileGuid) {
		this.fileGuid = fileGuid;
	}
	
	/**
	 * Builds "{uploadURL: ..., fileGuid: ...}" from the raw fields.
	 */
	public String toString() {
		String str = "";
		str += "{";
		str += "uploadURL: " + uploadURL;
		str += ", fileGuid: " + fileGuid;
		str += "}";
		return str;
	}
}
