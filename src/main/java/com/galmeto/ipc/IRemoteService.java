/*
 * Binder interface for a remote service: five queries that each return an int and declare
 * RemoteException for failed cross-process calls.
 */
package com.galmeto.ipc;

import android.os.IInterface;
import android.os.RemoteException;

public interface IRemoteService extends IInterface {

    public int getStatus() throws RemoteException;
    public int getNameById(int id) throws RemoteException;
    public int getAmount(int id) throws RemoteException;
    public int getLevel(int amount) throws RemoteException;
    public int getFlagState(boolean active) throws RemoteException;
}
