package com.dorrefen.bk.model.habitat;

public abstract class TransitCell {
}
