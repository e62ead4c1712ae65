/*
 * Implements ServiceConnection with empty callbacks, so a bind through it keeps no binder and
 * ignores disconnects.
 */
package gedi;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ServiceBinderConnection  implements ServiceConnection{

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
