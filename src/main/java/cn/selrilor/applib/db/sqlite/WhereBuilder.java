package cn.selrilor.applib.db.sqlite;

/**
 * 查询/删除条件（xUtils WhereBuilder 的写法）：列 op ?，值作为参数传入。
 */
public class WhereBuilder {

	private final String where;
	private final String[] args;

	private WhereBuilder(String where, String[] args) {
		this.where = where;
		this.args = args;
	}

	/**
	 * @param column 列名（实体字段名）
	 * @param op     比较符，如 "="
	 * @param value  比较值；null 时条件为 "列 is null"
	 */
	public static WhereBuilder b(String column, String op, Object value) {
		if (value == null) {
			return new WhereBuilder("\"" + column + "\" is null", new String[0]);
		}
		return new WhereBuilder("\"" + column + "\" " + op + " ?", new String[] { String.valueOf(value) });
	}

	public String getWhere() {
		return where;
	}

	public String[] getArgs() {
		return args;
	}
}
