package com.novell.service.security.net.nssl;

/**
 * The socket option SO_LINGER as the native setsockopt and getsockopt take it: whether to linger
 * on close, and for how many seconds.
 */
class linger
{
  short l_onoff;
  short l_linger;

  /**
   * @return the size of the structure in bytes
   */
  int sizeof()
  {
	return 4;
  }
}
