package com.cocos.game;

// Synthetic class
