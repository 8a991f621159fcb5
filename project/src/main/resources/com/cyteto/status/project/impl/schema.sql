-- PostgreSQL schema of the mappings beside this file (run once on an empty database).
-- Ids come from one sequence; the change and monitor rows of a project take the project's id.
create sequence hibernate_sequence;

create table importobjinfo (id integer primary key, filepath varchar, objects integer,
    records integer, correct integer, invalid integer);
create table importinfo (id integer primary key, sewerlength numeric, errorcount integer,
    sewerbaseid integer references importobjinfo, sewerinspid integer references importobjinfo,
    drainbaseid integer references importobjinfo, draininspid integer references importobjinfo);
create table project (id integer primary key, name varchar, description varchar, client varchar,
    user_name varchar not null, group_name varchar not null, procstate smallint not null,
    moddate timestamp not null, linselchg boolean, optchg boolean,
    importinfoid integer references importinfo);
create table prjchange (id integer primary key, targetstate smallint, statechange smallint,
    seqno integer);
create table prjmonitor (id integer primary key, abortreq boolean, abortack boolean,
    importphase smallint, corrphase smallint, total integer, completed integer);
create table datastore (id integer primary key, data oid);
-- a removed data store entry takes its large object with it
create function datastore_unlink() returns trigger language plpgsql
    as $$ begin perform lo_unlink(old.data); return old; end $$;
create trigger datastore_unlink after delete on datastore
    for each row execute function datastore_unlink();

-- pos of areas and sewers: written by Presort_Damage, read by the project's inspAreas and sewers
create table insparea (inspareaid integer primary key, projectid integer references project,
    name varchar not null, sewercount integer, totallength numeric, pos integer);
create table fixture (fixtureid integer primary key, kind char(1) not null, name varchar not null,
    projectid integer not null references project, plauserrors integer, length numeric,
    tiefevon numeric, tiefenach numeric, drains integer, incline numeric, pos integer);
create table fixture_params (fixtureid integer references fixture, name varchar, value varchar,
    primary key (fixtureid, name));
create table insparea_sewer (inspareaid integer references insparea,
    fixtureid integer references fixture, primary key (inspareaid, fixtureid));
create table insparea_dn (inspareaid integer not null references insparea, dn numeric);
create table insparea_material (inspareaid integer not null references insparea, material varchar);
create table insparea_kanalart (inspareaid integer not null references insparea, kanalart varchar);

create table inspection (inspectionid integer primary key,
    fixtureid integer not null references fixture, areaid integer references insparea,
    insp_date timestamp, admissible boolean, plausible boolean, reverse boolean, textart varchar,
    textrichtung varchar, sewerstart numeric, sewerend numeric, pipestart numeric, pipeend numeric);
create table inspection_params (inspectionid integer references inspection, name varchar,
    value varchar, primary key (inspectionid, name));
-- damage.inspectionid and orderindex are written by the inspection's damage list
create table damage (damageid integer primary key, inspectionid integer references inspection,
    orderindex integer, excluded boolean, controlcode boolean, impliesdrain boolean,
    plausible boolean, admissible boolean, ignored boolean, explanation varchar, location numeric,
    lengthmark smallint);
create table damage_params (damageid integer references damage, name varchar, value varchar,
    primary key (damageid, name));
create table extdamage (extdamageid integer primary key,
    damageid integer not null references damage, seqno integer, startloc numeric, endloc numeric);

create table value (valueid integer primary key, keystring varchar, valuestring varchar);
create table conflict (conflictid integer primary key, explanation varchar);
create table conflict_hdrctx (conflictid integer references conflict,
    valueid integer references value, primary key (conflictid, valueid));
create table conflict_hdrerr (conflictid integer references conflict,
    valueid integer references value, primary key (conflictid, valueid));
create table conflict_hdrobm (conflictid integer references conflict,
    valueid integer references value, primary key (conflictid, valueid));
create table conflict_linctx (conflictid integer references conflict,
    valueid integer references value, primary key (conflictid, valueid));
create table conflict_linerr (conflictid integer references conflict,
    valueid integer references value, primary key (conflictid, valueid));
create table conflict_linobm (conflictid integer references conflict,
    valueid integer references value, primary key (conflictid, valueid));
create table hdrcfl (hdrcflid integer primary key, inspectionid integer references inspection,
    description varchar, excluded boolean, rawcflid integer references conflict);
create table lincflgrp (lincflgrpid integer primary key, projectid integer references project,
    label varchar, linecount integer, pos integer);
create table lincfl (lincflid integer primary key, lincflgrpid integer references lincflgrp,
    pos integer, lincnt integer, excluded boolean, rawcflid integer references conflict);
create table lincfl_insplins (lincflid integer references lincfl,
    insplinid integer references damage, primary key (lincflid, insplinid));

create table corrmapping (corrmappingid integer primary key, projectid integer references project,
    sewerid integer references fixture, initinspid integer references inspection,
    fininspid integer references inspection, seqno integer, unchanged integer, evolved integer,
    added integer, cleared integer, replaced integer, versatzkorrektur float8, uegrad numeric,
    normuegrad numeric);
create table insplincorr (insplincorrid integer primary key,
    corrmappingid integer not null references corrmapping, pairno integer,
    fromlinid integer references damage, tolinid integer references damage, category smallint,
    uegrad numeric, normuegrad numeric);

create table importerror (id integer primary key, projectid integer not null references project,
    filename varchar, linenr integer, colnr integer, message text);
create table imprectyp (imprectypid integer primary key, projectid integer references project,
    name varchar);
create table imprectyp_propnms (imprectypid integer not null references imprectyp, propnm varchar);
create table importrec (importrecid integer primary key, projectid integer references project,
    imprectypid integer references imprectyp, text text, invalid boolean);
create table imprecsewer (imprecid integer not null references importrec,
    fixtureid integer not null references fixture);
create table imprecmanhole (imprecid integer not null references importrec,
    fixtureid integer not null references fixture);
create table imprecinsp (imprecid integer not null references importrec,
    inspectionid integer not null references inspection);
create table impreclin (imprecid integer not null references importrec,
    damageid integer not null references damage);

-- DamageManager.presortForProject(project, user), for a project of that user that is not removed:
-- pos of each area and sewer of the project is the number of its areas (sewers) before it by
-- name, then id
create function Presort_Damage(integer, varchar) returns void as $$
    update insparea set pos = (select count(*) from insparea a
        where a.projectid = insparea.projectid and (a.name < insparea.name
            or a.name = insparea.name and a.inspareaid < insparea.inspareaid))
    where projectid in (select id from project where id = $1 and user_name = $2
        and procstate <> 99);
    update fixture set pos = (select count(*) from fixture f
        where f.projectid = fixture.projectid and f.kind = 'S' and (f.name < fixture.name
            or f.name = fixture.name and f.fixtureid < fixture.fixtureid))
    where kind = 'S' and projectid in (select id from project where id = $1 and user_name = $2
        and procstate <> 99);
$$ language sql;
