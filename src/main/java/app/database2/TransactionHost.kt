package app.database2

/**
 * Runs work on a database inside transactions.
 */
interface TransactionHost {

    /**
     * One transaction opened on a connection.
     */
    abstract class Transaction
}
