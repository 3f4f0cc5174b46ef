package com.dorrefen.bk.model.habitat;

import java.util.ArrayList;


public class HabitatReservationList extends ArrayList<HabitatReservation> {
}
