/*
 * Contract with one method: implementations return the user's integer id.
 */
package elmevan.system.db;

/**
 * A user whose id scopes cache keys.
 */
public interface IUser {

	int getId();
}
