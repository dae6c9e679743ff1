package com.galrodor.push.provider;

import com.galrodor.push.AlarmScheduler;

/**
 * Supplies push settings; a default provider is used when none has been set.
 */
public abstract class PushProvider {
    private static PushProvider instance;

    /**
     * Sets the provider; a null provider is ignored.
     */
    public static void setInstance(PushProvider provider) {
        if(provider != null){
            instance = provider;
        }
    }
    
    /**
     * @return the configured provider, or a new default one when none is set
     */
    public static PushProvider getInstance(){
        if(instance == null){
            return new DefaultPushProvider();
        }
        return instance;
    }
    
    /**
     * @return the service name, null by default
     */
    public abstract String getName();
    
    
    /**
     * @return AlarmScheduler
     */
    public abstract AlarmScheduler getConfig();
    
    
    /**
     * @return PushListener, may be null
     */
    public abstract PushListener getListener();
    
    
    /**
     * @return true unless overridden
     */
    public boolean isEnabled(){
        return true;
    }
    
    /**
     * @return false unless overridden
     */
    public boolean isForced(){
        return false;
    }
    
    public abstract long getLimit();
    
    
    
}
