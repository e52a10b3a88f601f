package sfs2x.client.core;

/**
 * Replacement for the SmartFox client's event listener (not served), called members only.
 */
public interface IEventListener {
    void dispatch(SFSEvent event);
}
