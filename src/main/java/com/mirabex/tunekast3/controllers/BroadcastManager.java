/*
 * Keeps a registry of local-broadcast receivers grouped by owner, so callers can register,
 * unregister, pause and resume a whole group on the LocalBroadcastManager of the context stored at
 * ON_CREATE. Groups are keyed by the adapter's hashCode and receivers by the receiver's hashCode;
 * each ManagedBroadcast tracks its own registered flag, so repeated register or unregister calls
 * log an error instead of reaching LocalBroadcastManager. Lookup methods never create entries,
 * while getOrCreateGroup, getOrCreateBroadcast and getAndRegister create them on demand. The
 * groups map is locked on itself, and each group's map on itself. dispose unregisters everything
 * and empties the registry.
 */
package com.mirabex.tunekast3.controllers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.axhive.logging.LogFactory;
import com.google.inject.Singleton;

import java.util.HashMap;

@Singleton
public class BroadcastManager implements ObjectManager.ManagedObject {
	
	public static final int TYPE_MANUAL=2;
	private Context context; 
	public static boolean DEBUG_CHECK_CONTEXT=false;

	private boolean initialized=false;
	/**
	 * Keyed by adapter.hashCode(); ActivityBroadcasGrouptAdapter keeps Object's hashCode, so each
	 * adapter instance is its own group even for the same activity.
	 */
	private HashMap<Integer,BroadcastGroup> groups=new HashMap<Integer, BroadcastGroup>();
	
	/** Get reciver descriptor */
	public ManagedBroadcast getReceiver(BroadcastGroupAdapter group, BroadcastReceiver receiver){
		// Returns null when either the group or the receiver is unknown; no group is created here.
		ManagedBroadcast result=null;
		BroadcastGroup g=getOrCreateGenerator(group, false);
		if (g!=null){
			result=g.get(receiver);
		}
		return result;
	}

	/** try to register reciver */
	public void registerIfExist(BroadcastGroupAdapter group,BroadcastReceiver receiver){
		// Does nothing for an unknown receiver; for a known one, register logs and returns false
		// if it is already registered.
		ManagedBroadcast br=getReceiver(group,receiver);
		if (br!=null){
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
			br.register(lbm);
		}
	}
	/** try to unregister reciver */
	public void unregisterIfExist(BroadcastGroupAdapter group,BroadcastReceiver receiver){
		ManagedBroadcast br=getReceiver(group,receiver);
		if (br!=null){
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
			br.unregister(lbm);
		}
	}

	/**
	 * Unregisters every receiver in the group but keeps the entries, so startReceivers can
	 * register them again with their stored filters.
	 */
	public void stopReceivers(BroadcastGroupAdapter group){
		BroadcastGroup g=getOrCreateGenerator(group, false);
		if (g!=null){
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
			g.stopReceivers(lbm);
		}
	}
	public void startReceivers(BroadcastGroupAdapter group){
		BroadcastGroup g=getOrCreateGenerator(group, false);
		if (g!=null){
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
			g.startReceivers(lbm);
		}
	}

	
	@Override
	public void initialize(Context context, int currentInitContext) {
		// Only the ON_CREATE phase stores the context and sets initialized; calls for other phases
		// leave state unchanged.
		if (currentInitContext==ObjectManager.Initializer.ON_CREATE){
			initialized=true;
			this.context=context;
		}
	}

	@Override
	public void configure(Context context, Object configuration) {

	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	@Override
	public int getName() {
		return ObjectManager.Names.BROADCAST_MANAGER;
	}

	@Override
	public void dispose() {
		// Each group is unregistered and cleared before the map is emptied, so later lookups
		// return null until groups are created again.
		synchronized(groups){
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
			for(BroadcastGroup child:groups.values()){
				if (child!=null){
					child.unregisterAllAndClear(lbm);
				}
			}
			groups.clear();
		}
		initialized=false;
	}
	
	public interface BroadcastGroupAdapter {
		/**unique id for group*/
		public String getName();
	}
	
	/**
	 * With createIfNotExist false this returns null for an unknown adapter; the check and the put
	 * run under one lock, so two threads cannot create two groups for the same key.
	 */
	private BroadcastGroup getOrCreateGenerator(BroadcastGroupAdapter adapter, boolean createIfNotExist){
		int key=adapter.hashCode();
		synchronized(groups){
			BroadcastGroup br=groups.get(key);
			if (br==null && createIfNotExist){
				br=new BroadcastGroup(adapter.getName(), adapter);
				groups.put((key),br);
			}
			return br;
		}
	}
	/** get Group by adapter, if not exist - create*/
	public BroadcastGroup getOrCreateGroup( BroadcastGroupAdapter adapter){
		BroadcastGroup br=getOrCreateGenerator(adapter, true);
		return br;
	}

	/** remove Group by adapter*/
	public void removeGroup(BroadcastGroupAdapter adapter){
		// Unregisters the group's receivers before dropping the group; an unknown adapter is
		// ignored.
		int key=adapter.hashCode();
		synchronized(groups){
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
			BroadcastGroup br=groups.get(key);
			if (br!=null){
				br.unregisterAllAndClear(lbm);
				groups.remove(key);
			}
		}
	}

	/** get receiver in Group by adapter, if not exist - create */
	public ManagedBroadcast getOrCreateBroadcast(BroadcastGroupAdapter group,BroadcastReceiver receiver, IntentFilter filter){
		BroadcastGroup br = getOrCreateGenerator(group, true);
		ManagedBroadcast result = br.getOrCreateBroadcast(receiver, filter);
		return result;
	}

	/** get receiver in Group by adapter, if not exist - create and register
	 * if exists - register */
	public ManagedBroadcast getAndRegister(BroadcastGroupAdapter group,BroadcastReceiver receiver, IntentFilter filter){
		ManagedBroadcast managedBroadcast = getOrCreateBroadcast(group, receiver, filter);
		managedBroadcast.register(LocalBroadcastManager.getInstance(context));
		return managedBroadcast;
	}
	
	/** get receiver in Group by adapter, if not exist - create and register
	 * if exists - register */
	public ManagedBroadcast getAndRegister(BroadcastGroupAdapter group,BroadcastReceiver receiver, String filter){
		// Wraps a single action string in an IntentFilter and then behaves like the overload
		// above.
		ManagedBroadcast managedBroadcast = getOrCreateBroadcast(group, receiver, new IntentFilter(filter));
		managedBroadcast.register(LocalBroadcastManager.getInstance(context));
		return managedBroadcast;
	}
	/**
	 * Pairs a receiver with its filter; isRegister records whether the last register or unregister
	 * through this object succeeded.
	 */
	public static class ManagedBroadcast {
		private IntentFilter intentFilter;
		private BroadcastReceiver receiver;
		private boolean isRegister=false;
		
		public IntentFilter getIntentFilter() {
			return intentFilter;
		}
		public void setIntentFilter(IntentFilter intentFilter) {
			this.intentFilter = intentFilter;
		}
		public BroadcastReceiver getReceiver() {
			return receiver;
		}
		public void setReceiver(BroadcastReceiver receiver) {
			this.receiver = receiver;
		}
		/**
		 * Returns true only when LocalBroadcastManager accepted the receiver; an exception is
		 * logged and leaves isRegister false, so a later call can retry.
		 */
		public boolean register(LocalBroadcastManager lbm){
			boolean result=false;
			if (!isRegister){
				try{
					lbm.registerReceiver(receiver, intentFilter);
					result=true;
					isRegister=true;
				} catch (Exception ex) {
					LogFactory.get().e(ManagedBroadcast.class, "Fail to register receiver "+this,ex);
				}
			}else{//---- already registered:
				LogFactory.get().e(BroadcastManager.class, "Fail to register receiver : "+this+", already registred!");
			}
			return result;
		}
		/**
		 * Mirrors register: the flag clears only after a successful unregister, and calling it on
		 * an unregistered receiver just logs and returns false.
		 */
		public boolean unregister(LocalBroadcastManager lbm){
			boolean result=false;
			if (isRegister){
				try{
					lbm.unregisterReceiver(receiver);
					result=true;
					isRegister=false;
				} catch (Exception ex) {
					LogFactory.get().e(ManagedBroadcast.class, "Fail to register unreceiver"+this,ex);
				}
			}else{//---- not registered:
				LogFactory.get().e(BroadcastManager.class, "Fail to unregister receiver : "+this+", is NOT registred!");
			}
			return result;
		}
	}
	
	/**
	 * Holds the receivers of one owner keyed by receiver.hashCode(); the name passed to the
	 * constructor is not stored.
	 */
	public static class BroadcastGroup {
		private BroadcastGroupAdapter adapter;
		private HashMap<Integer, ManagedBroadcast> broadcasts;
		
		/**
		 * Unregisters each entry and then empties the map, so the group can be refilled through
		 * getOrCreateBroadcast.
		 */
		public void unregisterAllAndClear(LocalBroadcastManager lbm) {
			synchronized(broadcasts){
				for(ManagedBroadcast child:broadcasts.values()){
					if (child!=null){
						child.unregister(lbm);
					}
				}
				broadcasts.clear();
			}
		}

		public  ManagedBroadcast get(BroadcastReceiver receiver){
			int key=receiver.hashCode();
			ManagedBroadcast result=null;
			synchronized(broadcasts){
				result=broadcasts.get(key);
			}
			return result;
		}

		/**
		 * The filter is used only when the entry is created: a first call with filter A and a
		 * second call with the same receiver and filter B both return the entry holding A.
		 */
		public ManagedBroadcast getOrCreateBroadcast(BroadcastReceiver receiver,IntentFilter filter){
			int key=receiver.hashCode();
			ManagedBroadcast result=null;
			synchronized(broadcasts){
				ManagedBroadcast br=broadcasts.get(key);
				if (br==null){
					br=new ManagedBroadcast();
					br.setIntentFilter(filter);
					br.setReceiver(receiver);
					broadcasts.put((key),br);
				}
				result=br;
			}
			return result;
		}
		public BroadcastGroup(String name, BroadcastGroupAdapter adapter) {
			super();
			this.adapter = adapter;
			broadcasts= new HashMap<Integer, ManagedBroadcast>();
		}
		
		public BroadcastGroupAdapter getAdapter() {
			return adapter;
		}
		/**
		 * Entries stay in the map; any that are already unregistered only produce an error log.
		 */
		public void stopReceivers(LocalBroadcastManager lbm){
			synchronized(broadcasts){
				for(ManagedBroadcast b:broadcasts.values()){
					b.unregister(lbm);
				}
			}
		}
		public void startReceivers(LocalBroadcastManager lbm){
			synchronized(broadcasts){
				for(ManagedBroadcast b:broadcasts.values()){
					b.register(lbm);
				}
			}
		}
		
	}
	/**
	 * Names the group after the activity's simple class name; grouping still depends on the
	 * adapter instance, not on that name.
	 */
	public static class ActivityBroadcasGrouptAdapter implements BroadcastGroupAdapter{

		private Activity activity;
		
		public ActivityBroadcasGrouptAdapter(Activity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public String getName() {
			return activity.getClass().getSimpleName();
		}
	}

}
