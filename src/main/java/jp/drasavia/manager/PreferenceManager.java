/*
 * Wraps Android SharedPreferences behind a singleton that hands out PreferenceObject handles for
 * named preference files. A new handle is made per call; it batches writes in one lazily created
 * Editor until save commits them, and registers a change listener that forwards updates to an
 * optional PreferenceListener. The stored context must be set by init or by pref with a Context
 * before pref(String) or the convenience getters and setters are used, otherwise the handle has no
 * SharedPreferences behind it.
 */
package jp.drasavia.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PreferenceManager {

    /**
     * Callback for preference changes, receiving the file name and changed key; the shown code
     * ignores its return value.
     */
    public static class PreferenceListener{
        public boolean onUpdate(String name, String key){
            return true;
        }
    }

    /**
     * Made during class initialisation; the constructor's check sees null then, so only a later
     * second construction throws.
     */
    public static PreferenceManager instance = new PreferenceManager();
    private Context context;

    private HashMap<String, PreferenceObject> preferenceMap;

    private PreferenceManager() {
        preferenceMap = new HashMap<String, PreferenceManager.PreferenceObject>();

        if(instance != null)
            throw new Error("Singleton double-instantiation, should never happen!");
    }

    /**
     * Stores the context that pref(String) and the convenience methods use; destroy clears it
     * again.
     */
    public void init(Context context){
        this.context = context;
    }

    public void destroy(){
        this.context = null;
    }

    /**
     * "default" is the preference file name used when none is given.
     */
    public PreferenceObject pref(){
        return pref("default");
    }

    public PreferenceObject pref(Context _context){
        return pref(_context, "default");
    }

    public PreferenceObject pref(String name){
        return new PreferenceObject(name);
    }

    /**
     * A non-null context replaces the stored one with its application context, which then also
     * serves later pref(String) calls; a null context keeps the previous one.
     */
    public PreferenceObject pref(Context _context, String name){
        if(_context != null){
            this.context = _context.getApplicationContext();
        }
        return new PreferenceObject(this.context, name);
    }

    /** 환경설정 불러오기 */
    public boolean getBoolean(String preferenceName, String key, boolean def){
        return pref(preferenceName).getBoolean(key, def);
    }

    /** 환경설정 저장하기 */
    public void setBoolean(String preferenceName, String key, boolean value){
        pref(preferenceName).setBoolean(key, value).save();
    }

    /**
     * Returns the stored value and then overwrites it, so with def true and value false the first
     * call returns true and later calls return false.
     */
    public boolean getBoolean(String preferenceName, String key, boolean def, boolean value){
        boolean pref = pref(preferenceName).getBoolean(key, def);
        pref(preferenceName).setBoolean(key, value).save();
        return pref;
    }

    public class PreferenceObject{
        private SharedPreferences prefs;
        private Editor editor;
        private String name = "";
        private PreferenceListener listener = null;
        /**
         * Kept in a field because SharedPreferences holds registered listeners only weakly;
         * without this reference the listener could be collected and stop firing.
         */
        private OnSharedPreferenceChangeListener changeListener;

        /**
         * Uses the manager's stored context; if that is null the exception is caught and prefs
         * stays null.
         */
        public PreferenceObject(String key){
            this.editor = null;
            this.name = key;
            try{
                prefs = context.getSharedPreferences(key, Activity.MODE_PRIVATE);
                prefs.registerOnSharedPreferenceChangeListener(changeListener = (sharedPreferences, key1) -> {
                    if(listener != null){
                        listener.onUpdate(name, key1);
                    }
                });
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        public PreferenceObject(Context _context, String key){
            this.editor = null;
            this.name = key;
            try{
                prefs = _context.getSharedPreferences(key, Activity.MODE_PRIVATE);
                prefs.registerOnSharedPreferenceChangeListener(changeListener = new OnSharedPreferenceChangeListener() {
					@Override
					public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
						if(null != listener){
                            listener.onUpdate(name, key);
						}
					}
				});
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        public void destroy(){
        }

        /**
         * One Editor collects every set call until save.
         */
        private Editor getEditor(){
            if(this.editor == null){
                this.editor = prefs.edit();
            }
            return this.editor;
        }

        public PreferenceObject setListener(PreferenceListener v){
            this.listener = v;
            return this;
        }

        public PreferenceObject setString(String key, String value){
            getEditor().putString(key, value);
            return this;
        }

        public PreferenceObject setBoolean(String key, Boolean value){
            getEditor().putBoolean(key, value);
            return this;
        }
        public PreferenceObject setFloat(String key, Float value){
            getEditor().putFloat(key, value);
            return this;
        }
        public PreferenceObject setInt(String key, Integer value){
            getEditor().putInt(key, value);
            return this;
        }

        public PreferenceObject setLong(String key, Long value){
            getEditor().putLong(key, value);
            return this;
        }


        public PreferenceObject setStringSet(String key, Set<String> value){
            getEditor().putStringSet(key, value);
            return this;
        }


        public PreferenceObject clear(){
            getEditor().clear();
            return this;
        }

        /**
         * commit writes synchronously; dropping the editor makes the next set call start a fresh
         * batch.
         */
        public PreferenceObject save(){
            getEditor().commit();
            this.editor = null;
            return this;
        }

        /**
         * The only getter that tolerates a missing prefs, returning "".
         */
        public String getString(String key){
            if(prefs == null) {
                return "";
            }else{
                return prefs.getString(key, "");
            }
        }

        public String getString(String key, String defValue){
            return prefs.getString(key, defValue);
        }

        public Boolean getBoolean(String key){
            return getBoolean(key, false);
        }

        public Boolean getBoolean(String key, boolean defValue){
            return prefs.getBoolean(key, defValue);
        }
        public boolean contains(String key){
            return prefs.contains(key);
        }


        public Boolean getBoolean(String key, boolean defValue, boolean value){
            boolean pref = getBoolean(key, defValue);
            setBoolean(key, value).save();
            return pref;
        }

        public Float getFloat(String key){
            return prefs.getFloat(key, (float)0);
        }
        public int getInt(String key){
            return prefs.getInt(key, 0);
        }
        public int getInt(String key, int defValue){
            return prefs.getInt(key, defValue);
        }

        public Set<String> getStringSet(String key){
            return prefs.getStringSet(key, null);
        }

        public Map<String, ?> getAll(){
            return prefs.getAll();
        }

        public Integer getInt(String key, int defValue, int value){
            int pref = getInt(key,defValue);
            setInt(key, value).save();
            return pref;
        }

        /**
         * getLong throws ClassCastException when the key holds an int, so the int value is read
         * instead; if both fail, 0 is returned.
         */
        public long getLong(String key){
            long value = 0;
            try{
                value = prefs.getLong(key, (long)0);
            }catch(Exception e){
                try{
                    value = prefs.getInt(key, 0);
                }catch(Exception ee){

                }
            }
            return value;
        }

        /**
         * Commits at once, together with any set calls still pending in the same editor; the
         * editor is kept, so a later save commits it again.
         */
        public void remove(String key){
            getEditor().remove(key);
            getEditor().commit();
        }
    }
}
