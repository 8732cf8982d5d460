package cn.bmob;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Bmob cloud table service (cn.bmob): a query on one table; find() returns the
 * rows that meet every condition, in the order they were saved.
 */
public class BmobQuery {
	private final String tableName;
	private final List<Object[]> conditions = new ArrayList<Object[]>();

	public BmobQuery(String tableName) {
		this.tableName = tableName;
	}

	public void whereEqualTo(String key, Object value) {
		conditions.add(new Object[] { key, value });
	}

	public ArrayList<BmobObject> find() throws BmobException {
		ArrayList<BmobObject> found = new ArrayList<BmobObject>();
		for (BmobObject row : BmobObject.rows(tableName)) {
			if (meets(row)) {
				found.add(row);
			}
		}
		return found;
	}

	private boolean meets(BmobObject row) {
		for (Object[] condition : conditions) {
			Object value = row.get((String) condition[0]);
			boolean met;
			if (value instanceof Number && condition[1] instanceof Number) {
				met = ((Number) value).doubleValue() == ((Number) condition[1]).doubleValue();
			} else {
				met = value == null ? condition[1] == null : value.equals(condition[1]);
			}
			if (!met) {
				return false;
			}
		}
		return true;
	}
}
