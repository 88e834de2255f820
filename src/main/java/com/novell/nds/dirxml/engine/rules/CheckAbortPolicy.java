package com.novell.nds.dirxml.engine.rules;

/**
 * Interface by which rules check the Engine to determine whether
 * or not to abort the policy
 */
public interface CheckAbortPolicy
  {
  /**
   *  Returns whether or not to abort the policy.
   */
  public boolean abortPolicy();
  }
