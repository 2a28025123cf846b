package com.ixvoza.application.errors;

/**
 * Interface that defines an ErrorCode.
 */
public interface IErrorCode {

	/**
	 * Returns the error type
	 * 
	 * @return an instance of ErrorType
	 * @see ErrorType
	 */
	public ErrorType type();

	/**
	 * Returns the name of the error code
	 *
	 * @return Name of the IErrorCode
	 */
	public String name();
	
	/**
	 * Returns the description of the error code
	 */
	public String getDescription();

}
