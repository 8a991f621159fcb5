/*
 * A lateral fixture whose fixture id is a new DrainId built from the fixture name on each call.
 */
package com.cyteto.status.project.impl;

import com.cyteto.status.data.base.DrainId;
import com.cyteto.status.data.base.FixtureId;
import com.cyteto.status.project.data.Lateral;

class LateralData extends FixtureData implements Lateral {
    public FixtureId getFixtureId() { return new DrainId( getName() ); }
}
