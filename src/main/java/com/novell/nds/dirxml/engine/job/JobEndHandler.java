package com.novell.nds.dirxml.engine.job;

/**
    Interface to be invoked following job completion.
*/
interface JobEndHandler
{
    /**
        Called when the job ends.
    */
    void notifyJobEnd(Job job);
}
