package br.com.selrilor.tictactoe;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
