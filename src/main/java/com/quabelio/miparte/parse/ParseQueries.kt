/*
 * Builds Parse queries for the app's data classes without running them; callers execute them. Each
 * getter or call makes a new query object, so constraints a caller adds never leak into other
 * users of the same property. The catalog queries (Client, Work, Vehicle, Machine, Accessory) all
 * filter by AppCtrl.instance.mProject, sort by name and cap results at 1000. The profile, panic,
 * legal and push queries are not tied to a project.
 */
package com.quabelio.miparte.parse

import com.quabelio.miparte.general.AppCtrl
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser

class ParseQueries {

    companion object {

        val userProfile: ParseQuery<ParseObject>
            get() {
                val query = ParseQuery.getQuery<ParseObject>("Profile")
                // Reads only objects pinned on the device, never the server, so the profile must
                // have been pinned beforehand for this to return it.
                query.fromLocalDatastore()
                return query
            }

        val clientQuery: ParseQuery<ParseObject>
            get() {
                val query = ParseQuery.getQuery<ParseObject>("Client")
                // The project is read when the getter runs, so changing mProject affects only
                // queries built afterwards.
                query.whereEqualTo("project", AppCtrl.instance.mProject)
                query.orderByAscending("name")
                // Rows past the first 1000 are never returned, and nothing here pages through the
                // rest.
                query.setLimit(1000)

                return query
            }

        val workQuery: ParseQuery<ParseObject>
            get() {
                val query = ParseQuery.getQuery<ParseObject>("Work")
                query.whereEqualTo("project", AppCtrl.instance.mProject)
                query.orderByAscending("name")
                query.setLimit(1000)
                // Fetches each Work's pointed Client in the same request, so callers can read
                // client fields without another fetch.
                query.include("client")

                return query
            }

        fun getWorkQuery_client(client: ParseObject): ParseQuery<ParseObject> {
            val query = ParseQuery.getQuery<ParseObject>("Work")
            query.whereEqualTo("project", AppCtrl.instance.mProject)
            // Same as workQuery, plus a filter to Work rows pointing at the given client object.
            query.whereEqualTo("client", client)
            query.orderByAscending("name")
            query.setLimit(1000)
            query.include("client")

            return query
        }

        val vehicleQuery: ParseQuery<ParseObject>
            get() {
                val query = ParseQuery.getQuery<ParseObject>("Vehicle")
                query.whereEqualTo("project", AppCtrl.instance.mProject)
                query.orderByAscending("name")
                query.setLimit(1000)

                return query
            }

        val machineQuery: ParseQuery<ParseObject>
            get() {
                val query = ParseQuery.getQuery<ParseObject>("Machine")
                query.whereEqualTo("project", AppCtrl.instance.mProject)
                query.orderByAscending("name")
                query.setLimit(1000)

                return query
            }

        val accesoryQuery: ParseQuery<ParseObject>
            get() {
                val query = ParseQuery.getQuery<ParseObject>("Accessory")
                query.whereEqualTo("project", AppCtrl.instance.mProject)
                query.orderByAscending("name")
                query.setLimit(1000)
                return query
            }

        val panicQuery: ParseQuery<ParseObject>
            get() {
                val query = ParseQuery.getQuery<ParseObject>("BV_Panic")
                // Restricts panic entries to those marked for the Android platform.
                query.whereEqualTo("os", "android")
                return query
            }

        val legalQuery: ParseQuery<ParseObject>
            get() {
                val query = ParseQuery.getQuery<ParseObject>("BV_Legal")
                // Only texts that have a publish date are returned, and the highest version comes
                // first.
                query.whereExists("publishDate")
                query.orderByDescending("version")
                return query
            }

        val pushQuery: ParseQuery<ParseObject>
            get() {
                val usrs = ArrayList<ParseUser>()
                usrs.add(ParseUser.getCurrentUser())

                val q1 = ParseQuery.getQuery<ParseObject>("BV_Push")
                q1.whereExists("users")
                q1.whereContainedIn("users", usrs)

                val q2 = ParseQuery.getQuery<ParseObject>("BV_Push")
                q2.whereEqualTo("toAll", true)
                // Broadcasts sent before the user's account was created are excluded, so new users
                // do not get older broadcasts.
                q2.whereGreaterThanOrEqualTo("createdAt", ParseUser.getCurrentUser().getCreatedAt())

                val queries = ArrayList<ParseQuery<ParseObject>>()
                queries.add(q1)
                queries.add(q2)

                // Matches a push if it either lists the current user in "users" or is a broadcast
                // passing the date filter.
                return ParseQuery.or(queries)
            }
    }

}
