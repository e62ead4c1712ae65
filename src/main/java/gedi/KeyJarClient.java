/*
 * Wraps the key jar service binder taken from the binder pool. The constructor gets the binder for
 * code -1 and converts it to an IKeyJarService. It then reads the service's log state and
 * registers the caller's package. Each public method passes its arguments unchanged to that
 * service and returns its int result, first writing a banner to the Android log when logging is
 * on.
 */
package gedi;

import android.content.Context;
import android.os.Binder;
import android.os.RemoteException;
import android.util.Log;

public class KeyJarClient extends BinderPoolClient {
	
	
	/**
	 * Starts true, so if the log-state query in the constructor throws, banners are still written.
	 */
	private boolean logEnabled = true;
	/**
	 * Set in the constructor to the name the package manager gives for the calling uid; the
	 * forwarding methods use their own package name argument, not this field.
	 */
	private String packageName = "";
	
	public KeyJarClient(Context mContext){
		// The returned instance is discarded; the binder below is fetched through this object.
		BinderPoolClient.getInstance(mContext);
		
		keyManager = IKeyJarService.Stub.asInterface(this.getBinder(-1));
		
		packageName = mContext.getPackageManager().getNameForUid(Binder.getCallingUid());
		try {
			int state = keyManager.getLogState(0);
			// Only a state of exactly 1 turns logging on; 0 or any other value turns it off.
			if(state == 1){
				logEnabled = true;
			}else{
				logEnabled = false;
			}
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
		// A failed registration is only printed, so construction still completes and the client
		// can be used.
		try {
			registerPackage(packageName);
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
	}
	
	private void log(String msg){
		if(logEnabled)
			Log.i("Key Jar",msg);
	}
	
	public void registerPackage(String packageName) throws RemoteException{
		keyManager.registerPackage(packageName);
	}
	
	public int updateKeyWithAlgorithm(int keyType,int algorithm,int protectKeyType,byte[] certData,byte[] key,boolean check,int checkLen,byte[] checkValue,String packageName,int pinKeyIdx) throws RemoteException{
		log("------ updateKeyWithAlgorithm ------");
		return keyManager.updateKeyWithAlgorithm(keyType, algorithm, protectKeyType, certData, key, check, checkLen, checkValue, packageName, pinKeyIdx);
	}
	
	/**
	 * Same as updateKeyWithAlgorithm, but only key types 8, 9 and 25 are accepted; others return -98.
	 */
	public int updateKeyWithAlgorithmBr(int keyType,int algorithm,int protectKeyType,byte[] certData,byte[] key,boolean check,int checkLen,byte[] checkValue,String packageName,int pinKeyIdx) throws RemoteException{
		log("------ updateKeyWithAlgorithm_br ------");
		// The check runs before any service call, so a rejected key type never reaches
		// keyManager.
		if(keyType != 8 && keyType != 9 && keyType != 25){
			return -98;
		}
		return keyManager.updateKeyWithAlgorithm(keyType, algorithm, protectKeyType, certData, key, check, checkLen, checkValue, packageName, pinKeyIdx);
	}
	
	public int erasePED() throws RemoteException{
		log("------ erasePED ------");
		return keyManager.erasePED();
	}
	
	public int checkKeyExist(String packageName,int keyCategory) throws RemoteException{
		log("------ checkKeyExist ------");
		return keyManager.checkKeyExist(packageName, keyCategory);
	}
	
	/**
	 * 烧写IKSN
	 */
	public int injectIksn(String packName,int keyIndex,byte[] ksn) throws RemoteException{
		log("------ InjectIKSN ------");
		return keyManager.injectIksn(packName, keyIndex, ksn);
	}
	
	public int getKsn(String packName,byte[] ksn,int[] dataLen) throws RemoteException{
		log("------ GetKSN ------");
		return keyManager.getKsn(packName, ksn, dataLen);
	}
	
	public int increaseKsn(String packName) throws RemoteException{
		log("------ IncreaseKSN ------");
		return keyManager.increaseKsn(packName);
	}
	
	public int getKeyKcv(String packageName,int keyType,int keyIndex,byte[] kcv,int[] dataLen) throws RemoteException{
		log("------ getKeyKCV ------");
		return keyManager.getKeyKcv(packageName, keyType, keyIndex, kcv, dataLen);
	}
	
	/**
	 * Unlike the other forwarding methods, this one writes no log banner.
	 */
	public int queryKeys(int keyCategory, String[] names) throws RemoteException{
		return keyManager.queryKeys(keyCategory,names);

	}



}
