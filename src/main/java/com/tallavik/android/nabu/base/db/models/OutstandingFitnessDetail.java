/*
 * Database row holding an optional id plus creation time and timeStamp, both set to 0 by the id
 * constructor.
 */
package com.tallavik.android.nabu.base.db.models;

public class OutstandingFitnessDetail
{
    public Long _id;

    public long timeCreated;

    public long timeStamp;

    public OutstandingFitnessDetail() {}

    public OutstandingFitnessDetail(long id)
    {
        this._id = id;

        timeCreated = 0;
        timeStamp = 0;
    }
}
