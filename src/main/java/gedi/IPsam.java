/*
 * Client-side Binder plumbing for a remote card service that can reset the card, report whether a
 * card is present, read a numbered record and exchange raw APDU bytes. asInterface hands back an
 * in-process implementation when the binder has one registered under the descriptor string, and
 * otherwise wraps the binder in Proxy. Each Proxy call writes the descriptor token and its
 * arguments into a pooled Parcel and sends it with a fixed transaction code from 1 to 4. It then
 * rethrows any remote exception, reads the result, and recycles both parcels.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPsam
  extends IInterface
{
  public abstract boolean reset()
    throws RemoteException;
  
  public abstract boolean isCardPresent()
    throws RemoteException;
  
  public abstract byte[] readRecord(int recordNumber)
    throws RemoteException;
  
  public abstract byte[] transceive(byte[] apdu)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IPsam
  {
    /**
     * Returns null for a null binder, and prefers a same-process object so that local calls skip
     * marshalling entirely.
     */
    public static IPsam asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.topwise.cloudpos.aidl.psam.AidlPsam");
      // The instanceof check guards the cast; a local interface of another type falls through to a
      // new Proxy.
      if ((localInterface != null) && ((localInterface instanceof IPsam))) {
        return (IPsam)localInterface;
      }
      return new Proxy(binder);
    }
    
    private static class Proxy
      implements IPsam
    {
      private IBinder binder;
      
      Proxy(IBinder remote)
      {
        this.binder = remote;
      }
      
      public IBinder asBinder()
      {
        return this.binder;
      }
      
      public boolean reset()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.topwise.cloudpos.aidl.psam.AidlPsam");
          // Flag 0 makes this a blocking two-way call, so the reply parcel is filled when transact
          // returns.
          this.binder.transact(1, data, reply, 0);
          // This must precede reading results, because it throws if the remote side wrote an
          // exception header instead of a value.
          reply.readException();
          int i = reply.readInt();
          // Any nonzero int maps to true, e.g. 1 gives true and 0 gives false.
          return i != 0;
        }
        finally
        {
          // This runs even when transact or readException throws, so pooled parcels are always
          // returned.
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean isCardPresent()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.topwise.cloudpos.aidl.psam.AidlPsam");
          this.binder.transact(2, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          return i != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public byte[] readRecord(int recordNumber)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.topwise.cloudpos.aidl.psam.AidlPsam");
          // The argument follows the token, and the receiving side must read them in this same
          // order.
          data.writeInt(recordNumber);
          this.binder.transact(3, data, reply, 0);
          reply.readException();
          // Yields null when the remote side wrote a null array (length -1).
          byte[] result = reply.createByteArray();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public byte[] transceive(byte[] apdu)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.topwise.cloudpos.aidl.psam.AidlPsam");
          data.writeByteArray(apdu);
          this.binder.transact(4, data, reply, 0);
          reply.readException();
          // Reassigning the parameter only rebinds the local reference; the caller's array is left
          // untouched.
          apdu = reply.createByteArray();
          return apdu;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
