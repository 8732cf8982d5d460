package cn.bmob;

/**
 * Stand-in for the Bmob cloud table service (cn.bmob): a file column, known by its URL.
 */
public class BmobFile {
	private final String url;

	public BmobFile(String url) {
		this.url = url;
	}

	public String getFileNameUrl() {
		return url;
	}
}
