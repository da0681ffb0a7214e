/*
 * Declares an interface with no members, so implementing it requires nothing.
 */
package com.obnoria.module.http

interface HttpService
