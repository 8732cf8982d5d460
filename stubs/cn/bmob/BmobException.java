package cn.bmob;

/**
 * Stand-in for the Bmob cloud table service (cn.bmob): a failed request.
 */
public class BmobException extends Exception {

	public BmobException(String message) {
		super(message);
	}
}
