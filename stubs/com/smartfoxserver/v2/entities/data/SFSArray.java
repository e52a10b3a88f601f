package com.smartfoxserver.v2.entities.data;

// SKELETON: to be written
public class SFSArray implements ISFSArray {
}
