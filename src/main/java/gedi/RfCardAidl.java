/*
 * Defines a Binder interface for a contactless card reader service and the client-side code that
 * calls it across processes. RfCardStub.asInterface turns an IBinder into an RfCardAidl. It
 * returns the service object itself when caller and service share a process, and otherwise wraps
 * the binder in RfCardProxy. Each proxy method writes the interface token and its arguments into a
 * Parcel, sends a fixed transaction code, rethrows any exception the service reported, and reads
 * the result. Codes and argument order must match the service side exactly, because the Parcel
 * carries no field names.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Extends IInterface so an implementation can be returned from queryLocalInterface and expose its
 * binder through asBinder.
 */
public interface RfCardAidl extends IInterface{

    /**
     * Abstract base for a service-side implementation: as a Binder it can be handed out by a bound
     * service, and its static asInterface is how clients obtain a callable RfCardAidl.
     */
    public static abstract class RfCardStub extends Binder implements RfCardAidl{

        /**
         * Returns null for a null binder. Otherwise it asks the binder for a local object
         * registered under the descriptor. A hit means caller and service share a process, so
         * calls go straight to that object without parceling. Any other binder is wrapped in a new
         * RfCardProxy on each call.
         */
        public static RfCardAidl asInterface(IBinder iBinder) {
           RfCardAidl localRfCardAidl;
            if (iBinder == null)
                localRfCardAidl = null;
 
            else {
                // The same descriptor string is written as the interface token in every proxy call
                // below, so all occurrences must stay identical.
                IInterface localIInterface = iBinder.queryLocalInterface("com.topwise.cloudpos.aidl.rfcard.AidlRFCard");
                // The instanceof check covers a local object registered under this descriptor that
                // does not implement this Java interface; that case falls back to the proxy.
                if ((localIInterface != null) && ( localIInterface  instanceof  RfCardAidl))
                    localRfCardAidl = (RfCardAidl)localIInterface;
                else 
                    localRfCardAidl = new RfCardProxy(iBinder);
            }
 
            return localRfCardAidl;
        }
		
        /**
         * Client-side object that forwards each interface method to the binder as a synchronous
         * transaction; it keeps no state beyond that binder.
         */
        private static class RfCardProxy implements RfCardAidl{

			private IBinder remote;
			

            RfCardProxy(IBinder binder){
			
                remote = binder;


            }
            /**
             * Returns the wrapped binder so the proxy can be passed to Binder APIs or wrapped
             * again by asInterface.
             */
            public IBinder asBinder(){

                return remote;
            }

            /**
             * Pattern shared by every proxy call: two Parcels come from the pool and the token
             * goes first. Because flags is 0, transact blocks until the service replies.
             * readException rethrows a failure the service recorded. The finally block returns
             * both Parcels to the pool even when transact or readException throws.
             */
            public boolean checkCardReady() throws RemoteException{
			
                boolean flag;
				Parcel data = null; Parcel reply = null;
				data = Parcel.obtain();
				reply = Parcel.obtain();
                try{
					data.writeInterfaceToken("com.topwise.cloudpos.aidl.rfcard.AidlRFCard");
					remote.transact(1, data, reply, 0);
					reply.readException();
					
                    // Booleans travel as ints and any nonzero value reads as true: 1 or -1 gives
                    // true, and 0 gives false.
                    flag = reply.readInt() != 0; 

                }
                finally{
					reply.recycle(); data.recycle();
                }
                return flag;
            }

            public boolean checkCardPresent() throws RemoteException{
               boolean flag;
				Parcel data =null; Parcel reply = null;
				data = Parcel.obtain();
				reply = Parcel.obtain();
                try{
					data.writeInterfaceToken("com.topwise.cloudpos.aidl.rfcard.AidlRFCard");
					remote.transact(2, data, reply, 0);
					reply.readException();
                    flag = reply.readInt() != 0; 

                }
                finally{
					reply.recycle();
                    data.recycle();

                }
                return flag;
            }

            public byte[] getUid(int i) throws RemoteException{
                byte abyte0[];
				Parcel data  = null; Parcel reply  = null;
				data = Parcel.obtain();
				reply = Parcel.obtain();

                try{

                    data.writeInterfaceToken("com.topwise.cloudpos.aidl.rfcard.AidlRFCard");
                    // The int goes after the token and before transact; the service must read it
                    // in this same position.
                    data.writeInt(i);
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                    // createByteArray allocates a new array from the length prefix in the reply,
                    // and yields null when the service wrote a null array.
                    abyte0 = reply.createByteArray();

                }
                finally{
                    reply.recycle();
                    data.recycle();
                }
                return abyte0;
            }

            public boolean checkReader() throws RemoteException{
                boolean flag;
				Parcel data  = null; Parcel reply  = null;
				data = Parcel.obtain();
				reply = Parcel.obtain();

                try{
                    data.writeInterfaceToken("com.topwise.cloudpos.aidl.rfcard.AidlRFCard");
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                    flag = reply.readInt() != 0; 

                }
                finally{
                    reply.recycle();
                    data.recycle();

                }
                return flag;
            }

            public byte[] transceiveApdu(byte abyte0[]) throws RemoteException{
                byte abyte1[];
				Parcel data  = null; Parcel reply  = null;
				data = Parcel.obtain();
				reply = Parcel.obtain();

                try{
                    data.writeInterfaceToken("com.topwise.cloudpos.aidl.rfcard.AidlRFCard");
                    // writeByteArray writes a length prefix and then the bytes; a null command is
                    // sent as length -1 instead of throwing here.
                    data.writeByteArray(abyte0);
                    // Codes are not contiguous (6 follows 4, 8 follows 6). Each one is fixed per
                    // method and must match the service's dispatch, whatever order the methods
                    // have in this file.
                    remote.transact(6, data, reply, 0);
                    reply.readException();
                    abyte1 = reply.createByteArray();

                }
                finally{
                    reply.recycle();
                    data.recycle();

                }
                return abyte1;
            }

            public int getCardType() throws RemoteException{
                 int ret;
				Parcel data  = null; Parcel reply  = null;
				data = Parcel.obtain();
				reply = Parcel.obtain();

                try{
                    data.writeInterfaceToken("com.topwise.cloudpos.aidl.rfcard.AidlRFCard");
                    remote.transact(8, data, reply, 0);
                    reply.readException();
					ret = reply.readInt();

                }
                finally{
                    reply.recycle();
                    data.recycle();

                }
                return ret;
            }

            public int authenticate(int i, byte byte0, byte abyte0[], byte abyte1[]) throws RemoteException{
                int ret;
				Parcel data  = null; Parcel reply  = null;
				data = Parcel.obtain();
				reply = Parcel.obtain();

                try{
                    data.writeInterfaceToken("com.topwise.cloudpos.aidl.rfcard.AidlRFCard");
                    // Arguments are written in declaration order: key mode int, block byte, key
                    // bytes, then uid bytes. The service must read them back in that order.
                    data.writeInt(i);
                    data.writeByte(byte0);
                    data.writeByteArray(abyte0);
                    data.writeByteArray(abyte1);
                    remote.transact(9, data, reply, 0);
                    reply.readException();
                    ret= reply.readInt();


                }
                finally{
                    reply.recycle();
                    data.recycle();

                }
                return ret;
            }

            /**
             * Here the caller supplies the output buffer. Only its length is sent, and after the
             * int result the service's data is copied into that buffer in place.
             */
            public int readBlock(byte byte0, byte abyte0[]) throws RemoteException{
                int ret = 0;
				Parcel data  = null; Parcel reply  = null;
				data = Parcel.obtain();
				reply = Parcel.obtain();

                try{
                    data.writeInterfaceToken("com.topwise.cloudpos.aidl.rfcard.AidlRFCard");
                    data.writeByte(byte0);
                    // A null buffer is announced as length -1, the same marker writeByteArray uses
                    // for a null array.
                    if(abyte0 == null)
                        data.writeInt(-1);
                    else
                        data.writeInt(abyte0.length);
                    remote.transact(10, data, reply, 0);
                    reply.readException();
                    ret= reply.readInt();
                    // readByteArray fills the existing array instead of allocating one, and Parcel
                    // throws a RuntimeException when the reply's length differs from out.length.
                    // For example, a 16-byte reply fits a 16-byte buffer, but an 8-byte buffer
                    // fails.
                    reply.readByteArray(abyte0);

                }
                finally{
                    reply.recycle();
                    data.recycle();

                }
                return ret;
            }

            /**
             * writeBlock, increment and decrement send the same payload, a block byte followed by
             * data bytes, and differ only in transaction code 12, 13 or 14. A wrong code therefore
             * runs a different operation on the same payload.
             */
            public int writeBlock(byte byte0, byte abyte0[]) throws RemoteException{
                int ret;
				Parcel data  = null; Parcel reply  = null;
				data = Parcel.obtain();
				reply = Parcel.obtain();

                try{
                    data.writeInterfaceToken("com.topwise.cloudpos.aidl.rfcard.AidlRFCard");
                    data.writeByte(byte0);
                    data.writeByteArray(abyte0);
                    remote.transact(12, data, reply, 0);
                    reply.readException();
                    ret= reply.readInt();

                }
                finally{
                    reply.recycle();
                    data.recycle();

                }
                return ret;
            }

            public int increment(byte byte0, byte abyte0[]) throws RemoteException{
                int ret;
				Parcel data  = null; Parcel reply  = null;
				data = Parcel.obtain();
				reply = Parcel.obtain();

                try{
                    data.writeInterfaceToken("com.topwise.cloudpos.aidl.rfcard.AidlRFCard");
                    data.writeByte(byte0);
                    data.writeByteArray(abyte0);
                    remote.transact(13, data, reply, 0);
                    reply.readException();
                    ret= reply.readInt();

                }
                finally{
                    reply.recycle();
                    data.recycle();

                }
                return ret;
            }

            public int decrement(byte byte0, byte abyte0[]) throws RemoteException{
                int ret;
				Parcel data  = null; Parcel reply  = null;
				data = Parcel.obtain();
				reply = Parcel.obtain();

                try{
                    data.writeInterfaceToken("com.topwise.cloudpos.aidl.rfcard.AidlRFCard");
                    data.writeByte(byte0);
                    data.writeByteArray(abyte0);
                    remote.transact(14, data, reply, 0);
                    reply.readException();
                    ret= reply.readInt();

                }
                finally{
                    reply.recycle();
                    data.recycle();

                }
                return ret;
            }

            /**
             * Sends nothing beyond the token and returns the reply's byte array as it arrives,
             * which may be null.
             */
            public byte[] getAts() throws RemoteException{
                byte abyte0[];
				Parcel data  = null; Parcel reply  = null;
				data = Parcel.obtain();
				reply = Parcel.obtain();

                try{
                    data.writeInterfaceToken("com.topwise.cloudpos.aidl.rfcard.AidlRFCard");
                    remote.transact(17, data, reply, 0);
                    reply.readException();
                    abyte0 = reply.createByteArray();

                }
                finally{
                    reply.recycle();
                    data.recycle();

                }
                return abyte0;
            }

            public byte[] getAtr() throws RemoteException{
                byte abyte0[];
				Parcel data  = null; Parcel reply  = null;
				data = Parcel.obtain();
				reply = Parcel.obtain();

                try{
                    data.writeInterfaceToken("com.topwise.cloudpos.aidl.rfcard.AidlRFCard");
                    // Same shape as getAts; only the transaction code differs.
                    remote.transact(21, data, reply, 0);
                    reply.readException();
                    abyte0 = reply.createByteArray();

                }
                finally{
                    reply.recycle();
                    data.recycle();

                }
                return abyte0;
            }
        }

	}
   

    

    /**
     * Implemented by the service and, for remote callers, by RfCardProxy. Each method declares
     * RemoteException because a proxy call can fail in the binder transport.
     */
    public abstract boolean checkCardReady() throws RemoteException;
    public abstract boolean checkCardPresent() throws RemoteException;
    public abstract byte[]  getUid(int cardType) throws RemoteException;
    public abstract boolean checkReader()throws RemoteException;
    public abstract byte[] transceiveApdu(byte abyte0[]) throws RemoteException;
    public abstract int getCardType() throws RemoteException;
    public abstract int authenticate(int keyMode, byte block, byte key[], byte uid[]) throws RemoteException;
    /**
     * out is a buffer the call fills with data; the int return is whatever int the service writes
     * before that data.
     */
    public abstract int readBlock(byte block, byte out[]) throws RemoteException;
    public abstract int writeBlock(byte block, byte data[]) throws RemoteException;
    public abstract int increment(byte block, byte amount[]) throws RemoteException;
    public abstract int decrement(byte block, byte amount[]) throws RemoteException;
    public abstract byte[] getAts() throws RemoteException;
    public abstract byte[] getAtr()     throws RemoteException;
}
