package com.cyteto.status.maths.fuzzy;

class FuzzyEvaluatorImpl$1 {}
