/*
 * Private generic TransactionScope built from a TransactionHost.Transaction constructor argument.
 */
package app.database2

private class TransactionQuery<R>(
    transaction: TransactionHost.Transaction
) : TransactionScope
