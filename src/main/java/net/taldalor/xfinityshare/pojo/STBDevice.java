package net.taldalor.xfinityshare.pojo;

public class STBDevice implements Comparable<STBDevice> {

	private String mStbName;
	private String mDeviceId;
	/**
	 * Boxed, but always assigned from a primitive in the constructor, so unboxing in isCastReady
	 * never meets null.
	 */
	private Boolean mBIsCastReady;
	
	/**
	 * Constructor for creating an object
	 * @param mStbName
	 * @param mDeviceId
	 * @param isCastReady
	 */
	public STBDevice(String mStbName, String mDeviceId, boolean isCastReady) {
		this.mStbName = mStbName;
		this.mDeviceId = mDeviceId;
		this.mBIsCastReady = isCastReady;
	}

	/**
	 * Returns the Name of the STB Device.
	 * Never returns null string
	 * @return
	 */
	public String getName() {
		return (mStbName != null) ? mStbName : "";
	}

	/**
	 * Returns the Device ID of the STB Device.
	 * Never returns null string
	 * @return
	 */
	public String getDeviceId() {
		return (mDeviceId != null) ? mDeviceId : "";
	}
	
	/**
	 * Returns TRUE if the stb device being represented
	 * is CAST Ready. FALSE otherwise
	 * @return
	 */
	public boolean isCastReady() {
		return mBIsCastReady;
	}
	
	@Override
	public String toString() {
		StringBuilder _builder = new StringBuilder();
		_builder.append("{");
		_builder.append("name:").append(mStbName);
		_builder.append(",id:").append(mDeviceId);
		_builder.append(",cast:").append(mBIsCastReady);
		_builder.append("}");
		return _builder.toString(); 
	}

	@Override
	public int compareTo(STBDevice another) {
        // cast-ready devices first, then by name ignoring case
        int ret;
        if(this.isCastReady() == another.isCastReady()) {
                // Names are read through getName, so a null name compares as "" and sorts before
                // any other name.
                ret = this.getName().compareToIgnoreCase(another.getName());
        } else {
                // The flags differ here, so a non-ready device returns 1 and sorts after a ready
                // one. The trailing 0 cannot be reached.
                ret= (!this.isCastReady()) ? 1 : (!another.isCastReady()) ? -1 : 0 ;
        }
        return ret;
	}
}
