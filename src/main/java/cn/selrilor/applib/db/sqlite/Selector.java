/*
 * Names the entity class and optional condition that Db.findFirst turns into a one-row query.
 * where() replaces any earlier condition and returns this object, so calls can be chained.
 */
package cn.selrilor.applib.db.sqlite;

/**
 * 查询：实体类对应的表，加可选条件。
 */
public class Selector {

	private final Class<?> entityType;
	private WhereBuilder whereBuilder;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(WhereBuilder whereBuilder) {
		this.whereBuilder = whereBuilder;
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public WhereBuilder getWhereBuilder() {
		return whereBuilder;
	}
}
