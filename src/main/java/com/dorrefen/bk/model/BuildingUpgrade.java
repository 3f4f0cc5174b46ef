package com.dorrefen.bk.model;


public class BuildingUpgrade {
}
