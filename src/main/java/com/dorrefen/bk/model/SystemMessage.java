package com.dorrefen.bk.model;


public class SystemMessage extends AbstractMessage {
}
