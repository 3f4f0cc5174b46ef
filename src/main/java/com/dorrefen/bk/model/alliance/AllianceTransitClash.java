package com.dorrefen.bk.model.alliance;


public class AllianceTransitClash extends AllianceClash {
}
