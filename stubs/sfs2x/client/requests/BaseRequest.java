package sfs2x.client.requests;

// SKELETON: to be written
public abstract class BaseRequest {
}
