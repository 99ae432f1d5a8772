/*
 * A two-valued enum, LOGIN and LOGOUT, with no fields or behaviour.
 */
package unnamed;

public enum OperationType {
    LOGIN, LOGOUT;
}
