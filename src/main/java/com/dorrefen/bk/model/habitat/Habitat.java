package com.dorrefen.bk.model.habitat;


public class Habitat extends PublicHabitat {
}
