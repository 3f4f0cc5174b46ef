package com.dorrefen.bk.model.habitat;


public class HabitatReservation {
}
