package com.selbero.azimov.services;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.ModelSetup;

import app.core.SyncPrefs;

import common.PreferenceEditor;
import common.ResultCallback;

public abstract class ExternalAttendeeService extends SyncLoginFragment {
  
  public interface ExternalLoginCallback {
    
    void onExternalLoginResult(Boolean success, String userID, String token);
  }
  
  /**
   * @return Returns true if this attendee service implementation has external authentication credentials already saved
   */
  public boolean hasExternalCredentials() {
    
    return SyncPrefs.hasExternalUserId();
  }
  
  /**
   * Only the saved username and password are removed; the external id and token stay.
   */
  @Override
  public void onSessionCleared() {
    
    PreferenceEditor prefs = SyncPrefs.getExternalPrefs();
    
    prefs.remove("external_password");
    
    prefs.remove("external_username");
  }
  
  /**
   * Both a stored sync token and an external user id are required.
   */
  @Override
  public boolean isAuthenticated() {
    
    return super.isAuthenticated() && SyncPrefs.hasExternalUserId();
  }
  
  @Override
  protected void authenticate(final Context appContext, final String username, final String password, final ResultCallback callback) {
    
    authenticateExternal(appContext, username, password, new ExternalLoginCallback() {
      
      @Override
      public void onExternalLoginResult(Boolean success, String externalUserId, String externalToken) {
        
        // On success the username, external id and token are saved before any sync. With no event
        // title there is nothing to sync, so success is reported at once.
        if (success != null && (success)) {
          
          // Persist the external login details
          PreferenceEditor prefs = SyncPrefs.getExternalPrefs();
          
          prefs.putString("external_username", username);
          
          prefs.putString("external_user_id", externalUserId);
          
          prefs.putString("external_token", externalToken);
          
          if (TextUtils.isEmpty(ModelSetup.getEventTitleOrEmpty())) {
            
            callback.onResult(true);
            
          }
          
          else {
            
            // Attempt to sync with the synchronization service
            syncAfterLogin(callback);
          }          
        }
        
        else {
          
          callback.onResult(success);
        }
      }
    });
  }
  
  public void syncAfterLogin(final ResultCallback callback) {
    
    // Get a sync token using the external login details
    String serviceUrl = getExternalServiceUrl();
    
    SsoLoginRequest.startSsoLogin(serviceUrl, new SyncLoginRequest.SyncLoginCallback() {

      @Override
      public void onResult(boolean success, int resultCode) {
        
        // A failure with result code 0 counts as success only when local login is allowed.
        if (!success && resultCode == 0 && allowsLocalLogin()) {
          
          // Allow local authentication if enabled
          success = true;  
        }       
        
        callback.onResult(success);
      }

      // A transport failure also falls back to local login when it is allowed.
      @Override
      public void onFailure() {
        
        callback.onResult(allowsLocalLogin());
      } 
    });
  }
  
  /**
   * Attempt to login to an external service account
   * @param appContext - application context
   * @param username - entered username (or email or token)
   * @param password - entered password (or secret string)
   * @param callback - receives the result of the external login
   */
  protected abstract void authenticateExternal(Context appContext, String username, String password, ExternalLoginCallback callback);
  
  /**
   * @return Returns the URL used to exchange the external login details for a sync token
   */
  protected abstract String getExternalServiceUrl();
  
  /** 
   * Automatic login using saved credentials 
   */
  @Override
  public boolean tryAutoLogin(ResultCallback callback, boolean useFaceId) {
    
    PreferenceEditor prefs = SyncPrefs.getExternalPrefs();
    
    if (prefs.contains("external_username") && prefs.contains("external_password")) {
      
      Context appContext = Controller.getContext();
      
      String username = prefs.getString("external_username", "");
      
      String password = prefs.getString("external_password", "");
      
      authenticate(appContext, username, password, callback);
      
      return true;
    }
        
    if (callback != null && useFaceId) {
    	
    	callback.onResult(false);
    }
    
    return false;
  }
}
