package com.dorrefen.bk.model;

import java.util.ArrayList;

/**
 * List of knowledges that are in a habitat.
 *
 */
public class HabitatKnowledges extends ArrayList<Integer> {

}
