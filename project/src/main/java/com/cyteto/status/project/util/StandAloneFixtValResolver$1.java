package com.cyteto.status.project.util;
