package cn.bmob;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Bmob cloud table service (cn.bmob): one row of a table. The tables live in
 * this process's memory; save() adds the row to its table, BmobQuery reads them.
 */
public class BmobObject {
	private static final Map<String, List<BmobObject>> TABLES = new HashMap<String, List<BmobObject>>();

	private final String tableName;
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
	private String objectId;
	private String createdAt;

	public BmobObject(String tableName) {
		this.tableName = tableName;
	}

	public BmobObject put(String key, Object value) {
		values.put(key, value);
		return this;
	}

	/**
	 * Adds the row to its table with a new objectId and the time of creation.
	 */
	public void save() throws BmobException {
		synchronized (TABLES) {
			objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
			createdAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			List<BmobObject> rows = TABLES.get(tableName);
			if (rows == null) {
				rows = new ArrayList<BmobObject>();
				TABLES.put(tableName, rows);
			}
			rows.add(this);
		}
	}

	static List<BmobObject> rows(String tableName) {
		synchronized (TABLES) {
			List<BmobObject> rows = TABLES.get(tableName);
			return rows == null ? new ArrayList<BmobObject>() : new ArrayList<BmobObject>(rows);
		}
	}

	Object get(String key) {
		return values.get(key);
	}

	public String getObjectId() {
		return objectId;
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss".
	 */
	public String getCreatedAt() {
		return createdAt;
	}

	public String getString(String key) {
		Object value = values.get(key);
		return value == null ? null : value.toString();
	}

	public int getInt(String key) {
		Object value = values.get(key);
		return value == null ? 0 : ((Number) value).intValue();
	}

	public boolean getBoolean(String key) {
		return Boolean.TRUE.equals(values.get(key));
	}

	public BmobFile getBmobFile(String key) {
		return (BmobFile) values.get(key);
	}
}
