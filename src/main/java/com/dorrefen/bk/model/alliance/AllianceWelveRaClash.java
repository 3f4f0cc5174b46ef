package com.dorrefen.bk.model.alliance;


public class AllianceWelveRaClash extends AllianceClash {
}
