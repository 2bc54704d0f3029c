// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabaseHook: what an open helper is given
// to run around the keying of its database. The stand-in uses no key, so it runs no hook.
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {
}
