/*
 * Receives the server reply after a successful DataTransfer exchange.
 */
package oms2015.lib.network;

import oms2015.lib.Data.DataSet;

public interface DataTransferCallback{
    void transferFinished(DataSet rsDataset);
}
