package app.database2

/**
 * The scope that the work of one transaction runs in.
 */
interface TransactionScope
