// Stand-in for the platform class kd.bos.orm.query.QFilterHint: how a full-text filter matches.
package kd.bos.orm.query;

public enum QFilterHint {
    FTLIKE_CONTAINS
}
