/*
 * Keeps one set of preferences in two copies and keeps them in step: Android SharedPreferences,
 * and a file-backed FilePrefs in a directory on external storage. The constructor reads a long
 * timestamp from each copy, under "t", or under "t2" when isLocalOnly is set. It copies the whole
 * set of one copy over the other, then stamps "t2" on both when the stamps differ or are both
 * zero. putString and remove stage the same change in both editors. commit writes the local copy
 * first and then the external one, and getString reads the local copy before falling back to the
 * external one.
 */
package com.ta.utdid2.c.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ta.utdid2.b.a.StringUtils;

import java.io.File;
import java.util.Map;

public class MirroredPrefs
{
  private String prefsName = "";
  private String dirName = "";
  private boolean isShared = false;
  /**
   * Both flags come from the external storage state: "mounted" sets both, "mounted_ro" sets only
   * the readable one, and any other state leaves both false.
   */
  private boolean externalReadable = false;
  private boolean externalWritable = false;
  private SharedPreferences localPrefs = null;
  private FilePrefs externalPrefs = null;
  /**
   * Both editors are created lazily by prepareEditors and reused, so changes staged by putString
   * and remove build up until commit writes them.
   */
  private SharedPreferences.Editor localEditor = null;
  private FilePrefs.Editor externalEditor = null;
  private Context mContext = null;
  private FilePrefsDir externalDir = null;
  /**
   * When set, the constructor compares "t2" stamps instead of "t". commit then neither writes "t"
   * nor pushes local data into a newly opened external copy.
   */
  private boolean isLocalOnly = false;

  public MirroredPrefs(Context context, String dirName, String prefsName, boolean isShared, boolean isLocalOnly)
  {
    this.isShared = isShared;
    this.isLocalOnly = isLocalOnly;
    this.prefsName = prefsName;
    this.dirName = dirName;
    this.mContext = context;
    long localTime = 0L;
    long externalTime = 0L;
    if (context != null)
    {
      // Mode 0 is Context.MODE_PRIVATE. A null context leaves localPrefs null and localTime at 0.
      this.localPrefs = context.getSharedPreferences(prefsName, 0);
      localTime = this.localPrefs.getLong("t", 0L);
    }
    String state = null;
    try
    {
      // A failure is printed and leaves state null, which is handled the same way as unmounted
      // storage.
      state = Environment.getExternalStorageState();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    if (StringUtils.isEmpty(state))
    {
      this.externalWritable = false;
      this.externalReadable = false;
    }
    else if (state.equals("mounted"))
    {
      this.externalWritable = true;
      this.externalReadable = true;
    }
    else if (state.equals("mounted_ro"))
    {
      this.externalReadable = true;
      this.externalWritable = false;
    }
    else
    {
      this.externalWritable = false;
      this.externalReadable = false;
    }
    // Bring the local and the external copy in step by comparing their stored timestamps
    if ((this.externalReadable || this.externalWritable) && context != null && !StringUtils.isEmpty(dirName))
    {
      // A null result (no external storage root) skips syncing and leaves externalPrefs null, so
      // reads then use only the local copy.
      this.externalDir = openExternalDir(dirName);
      if (this.externalDir != null)
      {
        boolean opened = false;
        try
        {
          // If opening or reading fails, opened stays false and externalTime stays 0, and neither
          // copy is changed.
          this.externalPrefs = this.externalDir.open(prefsName, 0);
          externalTime = this.externalPrefs.getLong("t", 0L);
          opened = true;
        }
        catch (Exception ex)
        {
        }
        if (opened)
        {
          if (!isLocalOnly)
          {
            try
            {
              // Example: local t=200 and external t=100 copies local over external. Equal stamps
              // also copy local outward, so local wins ties. After each copy the target is
              // reopened from storage.
              if (localTime > externalTime)
              {
                copy(this.localPrefs, this.externalPrefs);
                this.externalPrefs = this.externalDir.open(prefsName, 0);
              }
              else if (localTime < externalTime)
              {
                copy(this.externalPrefs, this.localPrefs);
                this.localPrefs = this.mContext.getSharedPreferences(prefsName, 0);
              }
              else if (localTime == externalTime)
              {
                copy(this.localPrefs, this.externalPrefs);
                this.externalPrefs = this.externalDir.open(prefsName, 0);
              }
            }
            catch (Exception ex)
            {
            }
          }
          else
          {
            try
            {
              // In local-only mode the compared values are replaced by the "t2" stamps, and these
              // replaced values are also what the check after this block uses.
              localTime = this.localPrefs.getLong("t2", 0L);
              externalTime = this.externalPrefs.getLong("t2", 0L);
              // Example: local t2=100 and external t2=300 copies local over external, while local
              // t2=0 with external t2=300 copies external into local. Any exception is swallowed
              // and leaves both copies as they were.
              if ((localTime < externalTime) && (localTime > 0L))
              {
                copy(this.localPrefs, this.externalPrefs);
                this.externalPrefs = this.externalDir.open(prefsName, 0);
              }
              else if ((localTime > externalTime) && (externalTime > 0L))
              {
                copy(this.externalPrefs, this.localPrefs);
                this.localPrefs = this.mContext.getSharedPreferences(prefsName, 0);
              }
              else if ((localTime == 0L) && (externalTime > 0L))
              {
                copy(this.externalPrefs, this.localPrefs);
                this.localPrefs = this.mContext.getSharedPreferences(prefsName, 0);
              }
              else if ((externalTime == 0L) && (localTime > 0L))
              {
                copy(this.localPrefs, this.externalPrefs);
                this.externalPrefs = this.externalDir.open(prefsName, 0);
              }
              else if (localTime == externalTime)
              {
                copy(this.localPrefs, this.externalPrefs);
                this.externalPrefs = this.externalDir.open(prefsName, 0);
              }
            }
            catch (Exception ex)
            {
            }
          }
        }
      }
    }
    // Runs when the compared stamps differ or are both 0, as on a first run with no stored data.
    // In local-only mode it writes only when both are 0.
    if ((localTime != externalTime) || ((localTime == 0L) && (externalTime == 0L)))
    {
      // The same current time is written as "t2" to both copies. commit() on the local editor
      // writes synchronously.
      long currentTimeMillis = System.currentTimeMillis();
      if ((!this.isLocalOnly) || ((this.isLocalOnly) && (localTime == 0L) && (externalTime == 0L)))
      {
        if (this.localPrefs != null)
        {
          SharedPreferences.Editor editor = this.localPrefs.edit();
          editor.putLong("t2", currentTimeMillis);
          editor.commit();
        }
        try
        {
          if (this.externalPrefs != null)
          {
            FilePrefs.Editor externalEditor = this.externalPrefs.edit();
            externalEditor.putLong("t2", currentTimeMillis);
            externalEditor.commit();
          }
        }
        catch (Exception ex)
        {
        }
      }
    }
  }

  /**
   * Returns null when there is no external storage directory; also caches the store in externalDir.
   */
  private FilePrefsDir openExternalDir(String dirName)
  {
    File dir = getExternalDir(dirName);
    FilePrefsDir store;
    if (dir != null)
    {
      this.externalDir = new FilePrefsDir(dir.getAbsolutePath());
      store = this.externalDir;
    }
    else
    {
      store = null;
    }
    return store;
  }

  private File getExternalDir(String dirName)
  {
    File storageDir = Environment.getExternalStorageDirectory();
    File dir;
    if (storageDir != null)
    {
      // Builds <external storage root>/<dirName> and creates it with any missing parents. The
      // result of mkdirs is not checked, so the File is returned either way.
      dir = new File(String.format("%s%s%s", new Object[] { storageDir.getAbsolutePath(), File.separator, dirName }));
      if ((dir != null) && (!dir.exists()))
        dir.mkdirs();
    }
    else
    {
      dir = null;
    }
    return dir;
  }

  /**
   * Replaces every entry of target with the entries of source, and the clear is committed together
   * with the puts. Only String, Integer, Long, Float and Boolean values are copied; other value
   * types are dropped. The "t" and "t2" stamps are Longs, so they travel with the data and both
   * sides end up with the same stamps.
   */
  private void copy(SharedPreferences source, FilePrefs target)
  {
    if ((source != null) && (target != null))
    {
      FilePrefs.Editor editor = target.edit();
      if (editor != null)
      {
        editor.clear();
        for (Map.Entry entry : source.getAll().entrySet())
        {
          String key = (String)entry.getKey();
          Object value = entry.getValue();
          if ((value instanceof String))
            editor.putString(key, (String)value);
          else if ((value instanceof Integer))
            editor.putInt(key, ((Integer)value).intValue());
          else if ((value instanceof Long))
            editor.putLong(key, ((Long)value).longValue());
          else if ((value instanceof Float))
            editor.putFloat(key, ((Float)value).floatValue());
          else if ((value instanceof Boolean))
            editor.putBoolean(key, ((Boolean)value).booleanValue());
        }
        editor.commit();
      }
    }
  }

  /**
   * Same as the copy above, but in the other direction, from the file-backed copy into
   * SharedPreferences, with the same type rules.
   */
  private void copy(FilePrefs source, SharedPreferences target)
  {
    if ((source != null) && (target != null))
    {
      SharedPreferences.Editor editor = target.edit();
      if (editor != null)
      {
        editor.clear();
        for (Map.Entry entry : source.getAll().entrySet())
        {
          String key = (String)entry.getKey();
          Object value = entry.getValue();
          if ((value instanceof String))
            editor.putString(key, (String)value);
          else if ((value instanceof Integer))
            editor.putInt(key, ((Integer)value).intValue());
          else if ((value instanceof Long))
            editor.putLong(key, ((Long)value).longValue());
          else if ((value instanceof Float))
            editor.putFloat(key, ((Float)value).floatValue());
          else if ((value instanceof Boolean))
            editor.putBoolean(key, ((Boolean)value).booleanValue());
        }
        editor.commit();
      }
    }
  }

  /**
   * When externalPrefs.fileExists() reports false, a commit is forced before the caller goes on.
   */
  private boolean checkExternalFile()
  {
    // Returns true only when an external copy is open and its file exists.
    boolean result;
    if (this.externalPrefs != null)
    {
      result = this.externalPrefs.fileExists();
      if (!result)
        commit();
    }
    else
    {
      result = false;
    }
    return result;
  }

  /**
   * Runs before each staged change. The external editor is only created when storage was writable
   * at construction, so on a read-only mount changes are staged locally only.
   */
  private void prepareEditors()
  {
    if ((this.localEditor == null) && (this.localPrefs != null))
      this.localEditor = this.localPrefs.edit();
    if ((this.externalWritable) && (this.externalEditor == null) && (this.externalPrefs != null))
      this.externalEditor = this.externalPrefs.edit();
    // This can call commit() through checkExternalFile, which also writes anything already staged.
    checkExternalFile();
  }

  public void putString(String key, String value)
  {
    // Empty keys and the reserved stamp key "t" are ignored, so callers cannot overwrite the
    // timestamp that syncing depends on.
    if ((StringUtils.isEmpty(key)) || (key.equals("t")))
      return;
    prepareEditors();
    if (this.localEditor != null)
      this.localEditor.putString(key, value);
    if (this.externalEditor != null)
      this.externalEditor.putString(key, value);
  }

  public void remove(String key)
  {
    // Same guard as putString. The removal is staged in both editors and written on commit.
    if ((StringUtils.isEmpty(key)) || (key.equals("t")))
      return;
    prepareEditors();
    if (this.localEditor != null)
      this.localEditor.remove(key);
    if (this.externalEditor != null)
      this.externalEditor.remove(key);
  }

  /**
   * Returns false if either editor fails to commit. A missing editor counts as success.
   */
  public boolean commit()
  {
    boolean result = true;
    long currentTimeMillis = System.currentTimeMillis();
    if (this.localEditor != null)
    {
      // Stamping "t" with the commit time is what lets the next constructor see this copy as the
      // newer one. Local-only mode skips this.
      if ((!this.isLocalOnly) && (this.localPrefs != null))
        this.localEditor.putLong("t", currentTimeMillis);
      if (!this.localEditor.commit())
        result = false;
    }
    if ((this.localPrefs != null) && (this.mContext != null))
      this.localPrefs = this.mContext.getSharedPreferences(this.prefsName, 0);
    String state = null;
    try
    {
      state = Environment.getExternalStorageState();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    if (!StringUtils.isEmpty(state))
    {
      if (state.equals("mounted"))
      {
        // If storage became mounted after construction, the external copy is opened now and seeded
        // from the already committed local data, or copied into local in local-only mode. A new
        // external editor is kept for later changes.
        if (this.externalPrefs == null)
        {
          FilePrefsDir store = openExternalDir(this.dirName);
          if (store != null)
          {
            this.externalPrefs = store.open(this.prefsName, 0);
            if (!this.isLocalOnly)
              copy(this.localPrefs, this.externalPrefs);
            else
              copy(this.externalPrefs, this.localPrefs);
            this.externalEditor = this.externalPrefs.edit();
          }
        }
        else if ((this.externalEditor != null) && (!this.externalEditor.commit()))
        {
          result = false;
        }
      }
      // The external copy is reopened after a write, or on a read-only mount when one is already
      // open, so that later reads see the file's current contents.
      if ((state.equals("mounted")) || ((state.equals("mounted_ro")) && (this.externalPrefs != null)))
      {
        try
        {
          if (this.externalDir != null)
            this.externalPrefs = this.externalDir.open(this.prefsName, 0);
        }
        catch (Exception ex)
        {
        }
      }
    }
    return result;
  }

  public String getString(String key)
  {
    // This may commit pending edits first. The local copy wins unless its value is empty;
    // otherwise the external value is used, and "" when neither copy has the key. Example: local
    // "" and external "abc" returns "abc".
    checkExternalFile();
    String value;
    if (this.localPrefs != null)
    {
      value = this.localPrefs.getString(key, "");
      if (!StringUtils.isEmpty(value))
        return value;
    }
    if (this.externalPrefs != null)
      value = this.externalPrefs.getString(key, "");
    else
      value = "";
    return value;
  }
}
