package com.dorrefen.bk.model.game.artifact;


public class PlayerArtifacts {
}
