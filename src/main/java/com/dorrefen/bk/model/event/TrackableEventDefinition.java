package com.dorrefen.bk.model.event;


public class TrackableEventDefinition {
}
