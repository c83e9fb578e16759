package com.ta.utdid2.c.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ta.utdid2.b.a.StringUtils;

import java.io.File;
import java.util.Map;

/**
 * Preference store mirrored between app-private SharedPreferences and a copy under external
 * storage, kept in step by the timestamps "t" and "t2".
 */
public class MirroredPrefs
{
  private String e = "";
  private String f = "";
  private boolean g = false;
  private boolean h = false;
  private boolean i_3 = false;
  private SharedPreferences a = null;
  private FilePrefs a_4 = null;
  private SharedPreferences.Editor a_5 = null;
  private FilePrefs.Editor a_6 = null;
  private Context mContext = null;
  private FilePrefsDir a_7 = null;
  private boolean j = false;

  /**
   * isShared is stored but never read here; isLocalOnly switches syncing to the "t2" stamps and
   * stops commit from writing "t".
   */
  public MirroredPrefs(Context context, String dirName, String prefsName, boolean isShared, boolean isLocalOnly)
  {
    this.g = isShared;
    this.j = isLocalOnly;
    this.e = prefsName;
    this.f = dirName;
    this.mContext = context;
    long localTime = 0L;
    long externalTime = 0L;
    if (context != null)
    {
      this.a = context.getSharedPreferences(prefsName, 0);
      localTime = this.a.getLong("t", 0L);
    }
    String state = null;
    try
    {
      state = Environment.getExternalStorageState();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    // "mounted" allows reading and writing the external copy, "mounted_ro" only reading; a null or
    // empty state disables both.
    if (StringUtils.isEmpty(state))
    {
      this.i_3 = false;
      this.h = false;
    }
    else if (state.equals("mounted"))
    {
      this.i_3 = true;
      this.h = true;
    }
    else if (state.equals("mounted_ro"))
    {
      this.h = true;
      this.i_3 = false;
    }
    else
    {
      this.i_3 = false;
      this.h = false;
    }
    // Bring the local and the external copy in step by comparing their stored timestamps
    if ((this.h || this.i_3) && context != null && !StringUtils.isEmpty(dirName))
    {
      this.a_7 = a(dirName);
      if (this.a_7 != null)
      {
        boolean opened = false;
        try
        {
          this.a_4 = this.a_7.open(prefsName, 0);
          externalTime = this.a_4.getLong("t", 0L);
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
              // The newer "t" side overwrites the older one; on a tie local wins, so equal stamps
              // still rewrite the external copy.
              if (localTime > externalTime)
              {
                a(this.a, this.a_4);
                // Reopened after the copy so the field reads the rewritten contents.
                this.a_4 = this.a_7.open(prefsName, 0);
              }
              else if (localTime < externalTime)
              {
                a(this.a_4, this.a);
                this.a = this.mContext.getSharedPreferences(prefsName, 0);
              }
              else if (localTime == externalTime)
              {
                a(this.a, this.a_4);
                this.a_4 = this.a_7.open(prefsName, 0);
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
              localTime = this.a.getLong("t2", 0L);
              externalTime = this.a_4.getLong("t2", 0L);
              // In local-only mode the rule is reversed: the side with the older nonzero "t2"
              // wins, and a side whose stamp is zero is overwritten by the other.
              if ((localTime < externalTime) && (localTime > 0L))
              {
                a(this.a, this.a_4);
                this.a_4 = this.a_7.open(prefsName, 0);
              }
              else if ((localTime > externalTime) && (externalTime > 0L))
              {
                a(this.a_4, this.a);
                this.a = this.mContext.getSharedPreferences(prefsName, 0);
              }
              else if ((localTime == 0L) && (externalTime > 0L))
              {
                a(this.a_4, this.a);
                this.a = this.mContext.getSharedPreferences(prefsName, 0);
              }
              else if ((externalTime == 0L) && (localTime > 0L))
              {
                a(this.a, this.a_4);
                this.a_4 = this.a_7.open(prefsName, 0);
              }
              else if (localTime == externalTime)
              {
                a(this.a, this.a_4);
                this.a_4 = this.a_7.open(prefsName, 0);
              }
            }
            catch (Exception ex)
            {
            }
          }
        }
      }
    }
    // A fresh "t2" is written when the stamps differ or both are zero; in local-only mode only
    // when both are zero, so the first stamp is kept afterwards.
    if ((localTime != externalTime) || ((localTime == 0L) && (externalTime == 0L)))
    {
      long currentTimeMillis = System.currentTimeMillis();
      if ((!this.j) || ((this.j) && (localTime == 0L) && (externalTime == 0L)))
      {
        if (this.a != null)
        {
          SharedPreferences.Editor editor = this.a.edit();
          editor.putLong("t2", currentTimeMillis);
          editor.commit();
        }
        try
        {
          if (this.a_4 != null)
          {
            FilePrefs.Editor externalEditor = this.a_4.edit();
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
   * Returns null when there is no external storage directory; also caches the store in a_7.
   */
  private FilePrefsDir a(String dirName)
  {
    File dir = a_4(dirName);
    FilePrefsDir store;
    if (dir != null)
    {
      this.a_7 = new FilePrefsDir(dir.getAbsolutePath());
      store = this.a_7;
    }
    else
    {
      store = null;
    }
    return store;
  }

  private File a_4(String dirName)
  {
    File storageDir = Environment.getExternalStorageDirectory();
    File dir;
    if (storageDir != null)
    {
      // Builds storage root, separator and dirName, e.g. "/sdcard" + "/" + "x", creating the
      // folders if missing.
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
   * Full replace: the target is cleared first, then every String, Integer, Long, Float or Boolean
   * entry is copied; values of other types are dropped.
   */
  private void a(SharedPreferences source, FilePrefs target)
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

  private void a(FilePrefs source, SharedPreferences target)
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
   * When a_4.fileExists() reports false, a commit is forced before the caller goes on.
   */
  private boolean b()
  {
    boolean result;
    if (this.a_4 != null)
    {
      result = this.a_4.fileExists();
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
   * Editors are created lazily; the external editor only when storage was writable at
   * construction.
   */
  private void c()
  {
    if ((this.a_5 == null) && (this.a != null))
      this.a_5 = this.a.edit();
    if ((this.i_3) && (this.a_6 == null) && (this.a_4 != null))
      this.a_6 = this.a_4.edit();
    b();
  }

  public void putString(String key, String value)
  {
    // Empty keys and the reserved timestamp key "t" are ignored so callers cannot overwrite the
    // sync stamp.
    if ((StringUtils.isEmpty(key)) || (key.equals("t")))
      return;
    c();
    if (this.a_5 != null)
      this.a_5.putString(key, value);
    if (this.a_6 != null)
      this.a_6.putString(key, value);
  }

  public void remove(String key)
  {
    if ((StringUtils.isEmpty(key)) || (key.equals("t")))
      return;
    c();
    if (this.a_5 != null)
      this.a_5.remove(key);
    if (this.a_6 != null)
      this.a_6.remove(key);
  }

  /**
   * Returns false if either the local or the external commit fails.
   */
  public boolean commit()
  {
    boolean result = true;
    long currentTimeMillis = System.currentTimeMillis();
    if (this.a_5 != null)
    {
      // Stamping "t" on each commit makes this side win the next timestamp comparison.
      if ((!this.j) && (this.a != null))
        this.a_5.putLong("t", currentTimeMillis);
      if (!this.a_5.commit())
        result = false;
    }
    if ((this.a != null) && (this.mContext != null))
      this.a = this.mContext.getSharedPreferences(this.e, 0);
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
        // External storage that became writable after construction is opened here and synced once,
        // local to external, or the reverse in local-only mode.
        if (this.a_4 == null)
        {
          FilePrefsDir store = a(this.f);
          if (store != null)
          {
            this.a_4 = store.open(this.e, 0);
            if (!this.j)
              a(this.a, this.a_4);
            else
              a(this.a_4, this.a);
            this.a_6 = this.a_4.edit();
          }
        }
        else if ((this.a_6 != null) && (!this.a_6.commit()))
        {
          result = false;
        }
      }
      if ((state.equals("mounted")) || ((state.equals("mounted_ro")) && (this.a_4 != null)))
      {
        try
        {
          if (this.a_7 != null)
            this.a_4 = this.a_7.open(this.e, 0);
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
    b();
    String value;
    if (this.a != null)
    {
      // A local value that is null or empty falls through to the external copy; missing keys yield
      // "", never null.
      value = this.a.getString(key, "");
      if (!StringUtils.isEmpty(value))
        return value;
    }
    if (this.a_4 != null)
      value = this.a_4.getString(key, "");
    else
      value = "";
    return value;
  }
}
