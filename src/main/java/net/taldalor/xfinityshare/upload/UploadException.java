/*
 * Checked exception for upload failures; its four constructors pass their arguments straight to
 * Exception.
 */
package net.taldalor.xfinityshare.upload;

public class UploadException extends Exception 
{
	private static final long serialVersionUID = 1L;
	
	public UploadException() { super(); }
	  
	public UploadException(String message, Throwable cause) 
	{
		super(message, cause);
	}
	
	public UploadException(String message) 
	{
	    super(message);
	}
	
	public UploadException(Throwable cause) 
	{
	    super(cause);
	}

}
