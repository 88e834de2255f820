/*
 * Pairs a server DN with its network addresses. Callers walk the addresses by index from 0 up to
 * getAddressCount(), and a null array gives a count of 0 and null addresses.
 */
package com.novell.nds.dirxml.engine.verb;

import novell.jclient.JCNetworkAddress;

//  Holds the DN of an NCP server and its TCP network addresses
class NCPServerInfo
{
    private String _serverDN = null;
    private JCNetworkAddress _netAddresses [] = null;
    
    
    public  NCPServerInfo(String serverDN, JCNetworkAddress[] netAddresses)
    {
        _serverDN = serverDN;
        // The caller's array is stored by reference, not copied.
        _netAddresses =  netAddresses;
    }
    
    public JCNetworkAddress getNetworkAddress()
    {
        if(_netAddresses != null && _netAddresses.length > 0)
            return _netAddresses[0];
        
        return null;
    }
    
    public JCNetworkAddress getNetworkAddress(int pos)
    {
        // Returns null when pos is at or past the end, e.g. pos 2 with two addresses.
        if(_netAddresses != null && pos <  _netAddresses.length)
            return _netAddresses[pos];
        
        return null;
    }
    
    public String getServerDN()
    {
        return _serverDN;
    }
    
    public int getAddressCount()
    {
        int cnt = 0;
        if(_netAddresses != null)
            cnt = _netAddresses.length;
        return cnt;
    }
}
