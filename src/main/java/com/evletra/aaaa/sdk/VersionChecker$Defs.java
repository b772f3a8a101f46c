package com.evletra.aaaa.sdk;

public abstract interface VersionChecker$Defs
{
  public static final int BRING_USER_TO_UPDATE = 257;
  public static final int NO_UPDATE = 259;
  public static final int POP_RECOMMEND_APP = 260;
  public static final int UPDATE_APP_DATA = 258;
}
