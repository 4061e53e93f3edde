package com.cytaria.powersave.superstrong.repository

/** SplashViewModel makes no calls yet. */
class SplashRepository
