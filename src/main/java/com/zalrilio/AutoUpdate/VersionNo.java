/*
 * Parses a dotted version string into integer parts and compares two versions part by part from
 * the left. The constructor fills the arrays once; getVersionAt and getVersionCnt read them, and
 * compareTo is built only on those two.
 */
package com.zalrilio.AutoUpdate;

public class VersionNo
{
  private String []sVersion;
  private int []nVersion;

  /**
   * version string : x.x.x.x.x.x.x...
   * @param appVersion
   */
  public VersionNo(String appVersion)
  {
    sVersion = appVersion.split("\\.");
    // split drops trailing empty parts, so a string of only dots such as ".." yields no parts; the
    // whole string is then kept as one part, which parses to 0.
    if(sVersion.length == 0)
      sVersion = new String[] {appVersion};

    nVersion = new int[sVersion.length];

    // Counts i down from length-1 to 0.
    for (int i=sVersion.length; i-->0; )
    {
      try
      {
        // A part that is not a plain integer, such as "3b", becomes 0.
        nVersion[i] = Integer.parseInt(sVersion[i]);
      }
      catch(Exception e){ nVersion[i] = 0;}
    }
  }

  public int getVersionAt(int i)
  {
    // Out-of-range indexes give -1 instead of throwing.
    if ( i >= nVersion.length || i < 0)
      return -1;

    return nVersion[i];
  }

  public int getVersionCnt()
  {
    return nVersion.length;
  }

  /**
   * Returns 1, -1 or 0; when the shared parts are equal, the version with more parts is greater
   * even if its extra parts are zero: "1.2" against "1.2.0" reaches i=2 in the else branch and
   * returns -1.
   */
  public int compareTo(VersionNo v)
  {
    if (getVersionCnt() >= v.getVersionCnt())
    {
      for (int i=0; i<getVersionCnt(); i++)
      {
        if (i >= v.getVersionCnt())
        {
          return 1;
        }
        else
        {
          if(getVersionAt(i) > v.getVersionAt(i))
            return 1;
          else if (getVersionAt(i) < v.getVersionAt(i))
            return -1;
        }
      }
    }
    else
    {
      for (int i=0; i<v.getVersionCnt(); i++)
      {
        if (i >= getVersionCnt())
        {
          return -1;
        }
        else
        {
          if(getVersionAt(i) > v.getVersionAt(i))
            return 1;
          else if (getVersionAt(i) < v.getVersionAt(i))
            return -1;
        }
      }
    }

    return 0;
  }

  public String toString()
  {
    String s = "";
    for (int i=0; i<nVersion.length; i++) {
      s += nVersion[i] + ".";
    }

    // Built from the parsed numbers, so "1.02.x" prints as "1.2.0"; the last dot is cut off.
    return s.substring(0, s.length()-1);
  }
}
