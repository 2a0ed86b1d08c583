/*
 * Declares the company store; the interface has no members.
 */
package com.m360.mobile.company.data

interface CompanyDao
